package androidx.recyclerview.widget;

/**
 * The file picker's sort, decoded from its raw value (com.bumptech.glide.d_2.decodeSort): sortBy is what it
 * sorts by (0 name, 1 date, 2 size) and sortOrder the order (0 ascending, 1 descending).
 */
public final class FilePickerSort {
    public final int sortBy;
    public final int sortOrder;

    public FilePickerSort(int sortBy, int sortOrder) {
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
    }
}
