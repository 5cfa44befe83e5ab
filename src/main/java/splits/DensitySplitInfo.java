/*
 * A configuration split of a module that holds images for one density, given in dpi, and reports
 * the density kind.
 */
package splits;

import filetree.ConfigKind;

/** Images for one screen density, in dpi. */
public final class DensitySplitInfo extends ModuleSplitInfo {
    public final int density;

    public DensitySplitInfo(String splitName, String module, int density) {
        super(splitName, module);
        this.density = density;
    }

    @Override
    public ConfigKind getKind() {
        return ConfigKind.CONFIG_DENSITY;
    }
}
