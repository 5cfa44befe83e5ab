/*
 * A configuration split of a module that holds resources for the language in locale, and reports
 * the locale kind.
 */
package splits;

import java.util.Locale;

import filetree.ConfigKind;

/** Resources of one language. */
public final class LocaleSplitInfo extends ModuleSplitInfo {
    public final Locale locale;

    public LocaleSplitInfo(String splitName, String module, Locale locale) {
        super(splitName, module);
        this.locale = locale;
    }

    @Override
    public ConfigKind getKind() {
        return ConfigKind.CONFIG_LOCALE;
    }
}
