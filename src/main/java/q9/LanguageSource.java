package q9;

import filetree.ConfigKind;

/**
 * What one APK of a package is: the base, a feature module, or a configuration split of either.
 */
public abstract class LanguageSource {
    public final String splitName;

    public LanguageSource(String splitName) {
        this.splitName = splitName;
    }

    public abstract ConfigKind getKind();
}
