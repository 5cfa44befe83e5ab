package app.ui.dialogs;

/**
 * Told which row of a single-choice bottom sheet (com.bumptech.glide.e_2.showSingleChoiceSheet) was picked.
 */
public interface SelectionCallback {
    void onSelected(int position);
}
