/*
 * Represents a certificate as a Binder object that answers two transactions and compares by
 * content. The constructor's 25-byte array only feeds the hash, and subclasses supply the bytes
 * used by equals and getWrappedCertBytes. Transaction code 1 replies with those bytes wrapped, and
 * code 2 replies with the hash.
 */
package app.common;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import binder.BaseBinder;

import dynamic.ObjectWrapper;

import internal.ICertData;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class CertificateData extends BaseBinder implements ICertData {
	public final int hash;
	
	public CertificateData(byte[] bArr) {
		super("com.google.android.gms.common.internal.ICertData");
		if(bArr.length != 25) {
			throw new IllegalArgumentException();
		}
		hash = Arrays.hashCode(bArr);
	}
	
	@Override
	public final boolean handleTransaction(int i, Parcel parcel, Parcel parcel2) {
		// Codes other than 1 and 2 return false and write no reply.
		if(i != 1) {
			if(i != 2) {
				return false;
			}
			parcel2.writeNoException();
			parcel2.writeInt(getHash());
		} else {
			ObjectWrapper wrap = getWrappedCertBytes();
			parcel2.writeNoException();
			parcel2.writeStrongBinder(wrap);
		}
		return true;
	}
	
	@Override
	public final boolean equals(Object obj) {
		// A hash mismatch rejects at once. Equal hashes still need identical bytes, because
		// distinct certificates can share a prefix. A RemoteException from a remote peer is logged
		// and counts as unequal.
		if(obj != null && (obj instanceof ICertData)) {
			try {
				ICertData iCertData = (ICertData)obj;
				if(iCertData.getHash() == hash) {
					byte[] bArr = (byte[])iCertData.getWrappedCertBytes().wrapped;
					return Arrays.equals(getCertBytes(), bArr);
				}
				else {
					return false;
				}
			}
			catch(RemoteException e) {
				Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
			}
		}
		return false;
	}
	
	@Override
	public final ObjectWrapper getWrappedCertBytes() {
		return new ObjectWrapper(getCertBytes());
	}
	
	@Override
	public final int getHash() {
		return hash;
	}
	
	@Override
	public final int hashCode() {
		return hash;
	}
	
	public abstract byte[] getCertBytes();
	
	public static byte[] toIso88591Bytes(String str) {
		try {
			// Every Java platform must support ISO-8859-1, so the AssertionError marks a case that
			// cannot occur.
			return str.getBytes("ISO-8859-1");
		}
		catch(UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
