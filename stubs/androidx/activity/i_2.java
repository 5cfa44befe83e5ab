// Smallest declaration of a library internal (a library Runnable) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch. Kind 21 is the
// app's own: the file picker's header animation timer.
package androidx.activity;

public class i_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public i_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (kind == 21) {
            // The picker's header animation has run its time: it stops, and the tag that marks
            // it pending is cleared.
            // The owner is the picker (app.filepicker.FilePickerDialog).
            android.widget.ImageView bar = ((android.app.Dialog) owner).findViewById(ru.jalvatra.tapk.R.id.bar);
            android.graphics.drawable.Drawable drawable = bar.getDrawable();
            if (drawable instanceof android.graphics.drawable.Animatable) ((android.graphics.drawable.Animatable) drawable).stop();
            bar.setTag(ru.jalvatra.tapk.R.id.bar, null);
        }
    }
}
