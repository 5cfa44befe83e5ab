package app.info;

/**
 * One requested permission on the permissions screen. protectionLevel is "dangerous", "normal",
 * "signature", "unknown", or "" when the permission isn't declared on the device.
 */
public final class PermissionItem {
    public final String name;
    public final String label;
    public final boolean granted;
    public final String description;
    public final String protectionLevel;
    public boolean preferLabel;
    public boolean expanded;

    public PermissionItem(String name, String label, boolean granted, String description, String protectionLevel) {
        this.name = name;
        this.label = label;
        this.granted = granted;
        this.description = description;
        this.protectionLevel = protectionLevel;
    }
}
