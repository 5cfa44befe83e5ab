/*
 * Read-only view of one file entry in a file tree.
 */
package filetree;

import q9.LanguageSource;

public interface FileEntry {
    boolean isExcluded();
    LanguageSource getKind();
    boolean isIncluded();
    String getPath();
    String description();
    String name();
    long size();
}
