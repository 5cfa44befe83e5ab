package app.selection;

/** Hears which item (by position) was selected. */
public interface ItemSelectionListener {
    void onItemSelected(int position);
}
