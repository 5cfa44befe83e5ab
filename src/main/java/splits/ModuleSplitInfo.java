package splits;

import filetree.ConfigKind;
import q9.LanguageSource;

/**
 * A part that belongs to a module: the base (module null) or a feature module. Configuration
 * splits of a module extend it.
 */
public class ModuleSplitInfo extends LanguageSource {
    public final String module;

    public ModuleSplitInfo(String splitName, String module) {
        super(splitName);
        this.module = module;
    }

    @Override
    public ConfigKind getKind() {
        return splitName == null ? ConfigKind.BASE_APK : ConfigKind.UNKNOWN;
    }
}
