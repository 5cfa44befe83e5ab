/*
 * Live, mutable folder node whose children are FileItem objects added through addChild; toSnapshot
 * turns it into a FolderInfo holding FileInfo copies in an unmodifiable list.
 */
package filetree;

import java.util.Collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Folder implements TreeNode {
    public final ConfigKind root;
    public final String name;
    public String description;
    /**
     * The raw list is handed out directly by getChildren; toSnapshot casts every element to
     * FileItem, so anything else added through that list makes it throw ClassCastException.
     */
    public final ArrayList children;

    public Folder(ConfigKind root, String name, String description) {
        this.root = root;
        this.name = name;
        this.description = description;
        this.children = new ArrayList();
    }

    @Override
    public List getChildren() {
        return this.children;
    }

    @Override
    public String getRootName() {
        // Throws NullPointerException if the folder was built with a null root.
        return this.root.name;
    }

    @Override
    public ConfigKind getRoot() {
        return this.root;
    }

    public void addChild(FileItem item) {
        this.children.add(item);
    }

    @Override
    public String description() {
        return this.description;
    }

    /**
     * Copies each child into a new FileInfo, so later edits to the items do not reach the
     * snapshot; the list is unmodifiable, but root is the same object as here.
     */
    public FolderInfo toSnapshot() {
        Folder folder = this;
        ArrayList arrayList = new ArrayList();
        Iterator it = folder.children.iterator();
        while (it.hasNext()) {
            FileItem fileItem = (FileItem) it.next();
            FileInfo fileInfo = new FileInfo();
            fileInfo.kind = fileItem.kind;
            fileInfo.path = fileItem.path;
            fileInfo.name = fileItem.name;
            fileInfo.description = fileItem.description;
            fileInfo.size = fileItem.size;
            fileInfo.excluded = fileItem.excluded;
            // Stores isIncluded(), so the copy's included is true even when the item is only
            // excluded.
            fileInfo.included = fileItem.isIncluded();
            arrayList.add(fileInfo);
        }
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.root = folder.root;
        folderInfo.name = folder.name;
        folderInfo.description = folder.description;
        folderInfo.children = Collections.unmodifiableList(arrayList);
        return folderInfo;
    }

    @Override
    public String name() {
        return this.name;
    }
}
