// Smallest declaration of the animation-listener interface that the merged library code in
// app.update.TextBuffer implements (start, end and cancel of a view animation, as a(), b(), c()).
// Nothing in the app calls it.
package view.children;

public interface c1_2 {
    void a();

    void b();

    void c();
}
