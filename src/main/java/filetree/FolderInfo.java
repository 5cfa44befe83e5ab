/*
 * Snapshot form of a folder, produced by Folder.toSnapshot with an unmodifiable list of FileInfo
 * children.
 */
package filetree;

import java.util.List;

public final class FolderInfo implements TreeNode {
    public ConfigKind root;
    public String name;
    public String description;
    public List children;

    @Override
    public List getChildren() {
        return this.children;
    }

    @Override
    public String getRootName() {
        // Throws NullPointerException while root is unset.
        return this.root.name;
    }

    @Override
    public ConfigKind getRoot() {
        return this.root;
    }

    @Override
    public String description() {
        return this.description;
    }

    @Override
    public String name() {
        return this.name;
    }
}
