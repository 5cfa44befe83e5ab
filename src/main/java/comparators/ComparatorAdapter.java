package comparators;

import java.util.Comparator;

import filetree.FileItem;
import splits.DensitySplitInfo;

/**
 * Kind 1 orders the density parts of the install sheet: the chosen ones first, then by density,
 * lowest first.
 */
public final class ComparatorAdapter implements Comparator {
    public final int kind;
    public final Object owner;

    public ComparatorAdapter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public int compare(Object first, Object second) {
        FileItem a = (FileItem) first;
        FileItem b = (FileItem) second;
        if (a.isIncluded() != b.isIncluded()) return a.isIncluded() ? -1 : 1;
        return Integer.compare(((DensitySplitInfo) a.kind).density, ((DensitySplitInfo) b.kind).density);
    }
}
