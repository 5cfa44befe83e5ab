/*
 * Wraps a LinkedHashMap: mode 1 orders it by access, and any other mode by insertion.
 */
package app.room.invalidation;

import java.util.LinkedHashMap;

public final class LruCache2 {
  public final LinkedHashMap cache;

  public LruCache2(int mode) {
    switch (mode) {
      case 1:
        // In access order each get moves its entry to the end, so iteration starts with the least
        // recently used entry.
        this.cache = new LinkedHashMap(/* initialCapacity= */ 0, 0.75f, /* accessOrder= */ true);
        break;
      default:
        this.cache = new LinkedHashMap();
        break;
    }
  }
}
