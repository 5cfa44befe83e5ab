// Smallest declaration of a library internal (recyclerview ViewInfoStore.InfoRecord) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package androidx.recyclerview.widget;

public class y1_2 {
    public static final Pool d = new Pool();
    public int a;
    public RecyclerView.ItemAnimator.ItemHolderInfo b;
    public RecyclerView.ItemAnimator.ItemHolderInfo c;

    public static y1_2 a() {
        return new y1_2();
    }

    public static final class Pool {
        public void d(y1_2 record) {
        }
    }
}
