/*
 * The client side of MultiInstanceCallback, which forwards onInvalidated through the held IBinder.
 */
package app.room.invalidation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class MultiInstanceCallbackProxy implements MultiInstanceCallback {
  public IBinder binder;

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  @Override // MultiInstanceCallback
  public final void onInvalidated(String[] tables) throws RemoteException {
    var parcel = Parcel.obtain();
    try {
      parcel.writeInterfaceToken(DESCRIPTOR);
      parcel.writeStringArray(tables);
      // A one-way transaction with code 1 and no reply parcel, so the call returns without waiting
      // for the receiver.
      binder.transact(1, parcel, null, android.os.IBinder.FLAG_ONEWAY);
    } finally {
      parcel.recycle();
    }
  }
}
