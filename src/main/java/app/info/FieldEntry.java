package app.info;

/**
 * One component row. The text copy uses name and value; the HTML export uses only value. detail
 * holds the badges joined with " · ", and the search box matches searchText.
 */
public final class FieldEntry {
    public String name;
    public String value;
    public String type;
    public String detail;
    public String searchText;
    public boolean selected;
    public boolean enabled;
    public boolean exported;
}
