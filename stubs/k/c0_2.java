// Smallest declaration of a library internal (appcompat MenuWrapperICS) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package k;

public class c0_2 extends androidx.appcompat.view.menu.MenuBuilder {
    public c0_2(android.content.Context context, androidx.core.internal.view.SupportMenu menu) {
        super(context);
    }
}
