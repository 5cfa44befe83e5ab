/*
 * A binder interface that receives the names of invalidated tables, identified by the dotted
 * DESCRIPTOR token.
 */
package app.room.invalidation;

import android.os.IInterface;
import android.os.RemoteException;

public interface MultiInstanceCallback extends IInterface {
  String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

  void onInvalidated(String[] tables) throws RemoteException;
}
