/*
 * Live file entry held by a Folder; name and both flags stay mutable, while kind, path,
 * description and size are fixed at construction.
 */
package filetree;

import q9.LanguageSource;

public final class FileItem implements FileEntry {
    public final LanguageSource kind;
    public final String path;
    public String name;
    public final String description;
    public final long size;
    public boolean excluded;
    /**
     * Read together with excluded by isIncluded rather than on its own.
     */
    public boolean included;

    public FileItem(LanguageSource kind, String label, String path, String name, String description, long size, boolean excluded, boolean included) {
        this.kind = kind;
        this.path = path;
        this.name = name;
        this.description = description;
        this.size = size;
        this.excluded = excluded;
        this.included = included;
    }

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
        // True when either flag is set, so marking an entry excluded also makes it count as
        // included; Folder.toSnapshot copies this combined value.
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
