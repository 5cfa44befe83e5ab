package app.info;

/**
 * The attributes of one data tag of an intent filter; absent ones are "".
 */
public final class IntentDataInfo {
    public String scheme;
    public String host;
    public String port;
    public String path;
    public String pathPrefix;
    public String pathPattern;
    public String mimeType;
}
