/*
 * Holds a list of tree nodes with related settings, extras and a permission group, and flattens
 * the children of all nodes into one list.
 */
package filetree;

import app.metadata.InstallMetadata;
import permissions.PermissionGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TreeCollector {
    public final InstallMetadata settings;
    public final ArrayList nodes;
    public final List extras;
    public final PermissionGroup store;
    public long cachedSize;

    public TreeCollector(InstallMetadata settings, ArrayList nodes, List extras, PermissionGroup store) {
        // Starts at -1; nothing in this class changes it.
        this.cachedSize = -1L;
        this.settings = settings;
        this.nodes = nodes;
        this.extras = extras;
        this.store = store;
    }

    /**
     * Returns a new list holding each node's children in node order; duplicates are kept, and
     * every element of nodes must be a TreeNode or the cast throws.
     */
    public final ArrayList collectChildren() {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.nodes.iterator();
        while (it.hasNext()) {
            arrayList.addAll(((TreeNode) it.next()).getChildren());
        }
        return arrayList;
    }
}
