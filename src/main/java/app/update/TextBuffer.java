/*
 * Keeps one of four kinds of object in buffer, chosen by the constructor, and size and hasTrailer
 * mean different things for each kind. For an ActionBarContextView, b() marks the view so a()
 * leaves its visibility alone, and c() shows the view and clears the mark. For the no-argument
 * form, toText decodes the collected bytes and first adds a fixed trailer when hasTrailer is set.
 * UpdateChecker.fetchUpdates uses the list form, holding update labels and whether the API keys
 * changed.
 */
package app.update;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import view.children.c1_2;

public final class TextBuffer implements c1_2 {
    public final Object buffer;
    public int size;
    public boolean hasTrailer;

    public TextBuffer(FloatingActionButton button) {
        this.hasTrailer = false;
        this.size = 0;
        this.buffer = button;
    }

    public TextBuffer(ActionBarContextView view) {
        this.buffer = view;
        this.hasTrailer = false;
    }


    public TextBuffer() {
        this.buffer = new ByteArrayOutputStream();
        this.size = 262144;
    }

    @Override
    public void a() {
        // Set by b() and cleared by c(); while it is clear, a() applies size as the visibility,
        // and that constructor leaves size at 0, which is View.VISIBLE.
        if (this.hasTrailer) {
            return;
        }

        ActionBarContextView stream = (ActionBarContextView) this.buffer;
        stream.setVisibility(this.size);
    }

    @Override
    public void b() {
        this.hasTrailer = true;
    }

    @Override
    public void c() {
        ActionBarContextView viewStream = (ActionBarContextView) this.buffer;
        viewStream.setVisibility(View.VISIBLE);
        this.hasTrailer = false;
    }

    public static String toText(TextBuffer textBuffer) {
        // Only an instance from the no-argument constructor holds a ByteArrayOutputStream; any
        // other buffer fails this cast.
        ByteArrayOutputStream outputStream = (ByteArrayOutputStream)textBuffer.buffer;
        if (textBuffer.hasTrailer) {
            byte[] trailer = z9.b_2.a;
            outputStream.write(trailer, 0, trailer.length);
        }

        // Decodes as UTF-8 and then trims leading and trailing whitespace, so a blank stream gives
        // an empty string.
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    public TextBuffer(ArrayList<String> list, boolean hasTrailer) {
        this.buffer = list;
        this.size = list.size();
        this.hasTrailer = hasTrailer;
    }
}
