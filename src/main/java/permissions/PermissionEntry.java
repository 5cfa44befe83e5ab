package permissions;

/** One permission of an update: its name and whether the update adds it (else removes it). */
public final class PermissionEntry {
    public final String name;
    public final boolean added;

    public PermissionEntry(String name, boolean added) {
        this.name = name;
        this.added = added;
    }
}
