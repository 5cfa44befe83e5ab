/*
 * Read-only view of a folder node: children, root and labels.
 */
package filetree;

import java.util.List;

public interface TreeNode {
    List getChildren();

    String getRootName();

    ConfigKind getRoot();

    String description();

    String name();
}
