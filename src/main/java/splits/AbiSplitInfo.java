/*
 * A configuration split of a module that holds native code for the ABI in abi, and reports the ABI
 * kind.
 */
package splits;

import filetree.ConfigKind;

/** Native code for one ABI, e.g. arm64_v8a. */
public final class AbiSplitInfo extends ModuleSplitInfo {
    public final String abi;

    public AbiSplitInfo(String splitName, String module, String abi) {
        super(splitName, module);
        this.abi = abi;
    }

    @Override
    public ConfigKind getKind() {
        return ConfigKind.CONFIG_ABI;
    }
}
