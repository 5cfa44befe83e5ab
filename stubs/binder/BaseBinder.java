// Smallest declaration of a library internal (the Play services base Binder stub that answers
// under one interface descriptor) that the merged library code in app.common.CertificateData and
// dynamic.ObjectWrapper extends; nothing in the app uses those classes.
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseBinder extends Binder implements IInterface {
    public BaseBinder(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // System codes go to Binder; the interface's own codes need the caller's descriptor.
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return handleTransaction(code, data, reply);
    }

    /** Answers one call of the interface; false for a code it does not know. */
    public boolean handleTransaction(int code, Parcel data, Parcel reply) {
        return false;
    }
}
