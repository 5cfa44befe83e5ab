/*
 * Lists the accepted certificates in order. isGoogleSigned uses only index 0 for its narrowed
 * check, so the release entry must stay first.
 */
package app.common;

public abstract class KnownCertificates {
	public static final CertificateData[] certificates = {
			AppConstants.release,
			AppConstants.debug
	};
}
