/*
 * Mutable snapshot of one file entry, filled field by field by Folder.toSnapshot.
 */
package filetree;

import q9.LanguageSource;

public final class FileInfo implements FileEntry {
    public LanguageSource kind;
    public String path;
    public String name;
    public String description;
    public long size;
    public boolean excluded;
    public boolean included;

    @Override
    public boolean isExcluded() {
        return this.excluded;
    }

    @Override
    public LanguageSource getKind() {
        return this.kind;
    }

    @Override
    public boolean isIncluded() {
        // True when either flag is set, so an excluded entry also counts as included; a snapshot's
        // included field is already copied from FileItem.isIncluded().
        return this.included || this.excluded;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public String description() {
        return this.description;
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public long size() {
        return this.size;
    }
}
