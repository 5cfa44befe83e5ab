package app.info;

/**
 * One component row. The text copy uses name and value; the HTML export uses only value.
 */
public final class FieldEntry {
    public String name;
    public String value;
    public String type;
    public String detail;
    public boolean selected;
    public boolean enabled;
    public boolean exported;
}
