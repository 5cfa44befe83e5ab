// Smallest declaration of a library internal (Play services' map of pending task listeners) that
// the merged library code in app.util.TypedHolder compiles against; the app's own jobs never run
// that branch.
package app.util;

import java.util.HashMap;
import java.util.Map;

public class h_2 {
    public final Map<Object, Object> c = new HashMap<>();
}
