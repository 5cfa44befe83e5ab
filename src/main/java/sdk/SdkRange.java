package sdk;

/** A change of the min (type 1) or target SDK between the installed app and its update. */
public final class SdkRange {
    public final int type;
    public final int oldSdk;
    public final int newSdk;

    public SdkRange(int type, int oldSdk, int newSdk) {
        this.type = type;
        this.oldSdk = oldSdk;
        this.newSdk = newSdk;
    }
}
