// Smallest declaration of a library internal (core ViewPropertyAnimatorCompat) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package view.children;

public abstract class b1_2 {
    public abstract void b();

    public abstract void a(float alpha);

    public abstract void d(Object listener);
}
