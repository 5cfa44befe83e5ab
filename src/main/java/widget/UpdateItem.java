package widget;

/**
 * Immutable row-theme record of six ints. getViewAt reads backgroundRes and badgeBackground as
 * background drawables, and oldVersion, newVersion and extraInfo as colour resource ids for the
 * name, version and badge text.
 */
public final class UpdateItem {
    public final int name;
    public final int backgroundRes;
    public final int badgeBackground;
    public final int oldVersion;
    public final int newVersion;
    public final int extraInfo;

    public UpdateItem(int name, int backgroundRes, int badgeBackground, int oldVersion, int newVersion, int extraInfo) {
        this.name = name;
        this.backgroundRes = backgroundRes;
        this.badgeBackground = badgeBackground;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        this.extraInfo = extraInfo;
    }
}
