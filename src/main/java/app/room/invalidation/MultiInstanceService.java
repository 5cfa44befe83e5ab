/*
 * A binder interface that declares only the dotted service DESCRIPTOR and no methods of its own.
 */
package app.room.invalidation;

import android.os.IInterface;

public interface MultiInstanceService extends IInterface {
  String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
}
