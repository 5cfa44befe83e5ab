package app.info;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder для отображения простого текстового элемента.
 */
public final class TextViewHolder extends RecyclerView.ViewHolder {

    /**
     * TextView, отображающее текстовое содержимое элемента.
     */
    public final TextView textView;

    /**
     * Создает новый экземпляр ViewHolder для текстового элемента.
     *
     * @param tv TextView, содержащий текст для отображения
     */
    public TextViewHolder(@NonNull TextView tv) {
        super(tv);
        // The item view is itself the TextView, so no lookup is needed. The same instance is both
        // the root and the text target.
        this.textView = tv;
    }

}
