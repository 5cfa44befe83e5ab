// Smallest declaration of a library internal (Play services ICertData, a certificate held behind a
// Binder) that the merged library code in app.common.CertificateData implements and compares
// through: call 1 gives the wrapped certificate bytes, call 2 their hash.
package internal;

import android.os.RemoteException;

import dynamic.ObjectWrapper;

public interface ICertData {
    ObjectWrapper getWrappedCertBytes() throws RemoteException;

    int getHash() throws RemoteException;
}
