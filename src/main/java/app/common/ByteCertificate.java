/*
 * Holds raw signature bytes; its hash covers a 25-byte prefix, zero-padded if shorter, while
 * equality compares the whole array.
 */
package app.common;

import java.util.Arrays;

public final class ByteCertificate extends CertificateData {
	public final byte[] certBytes;
	
public ByteCertificate(byte[] bArr) {
	super(Arrays.copyOfRange(bArr, 0, 25));
	certBytes = bArr;
}

@Override
public final byte[] getCertBytes() {
	return certBytes;
}
}
