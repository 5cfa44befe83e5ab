// Smallest declaration of a library internal (Play services ICertData, a certificate held behind a
// Binder) that the merged library code in app.common.CertificateData implements; no member of it
// is called and nothing in the app uses that class.
package internal;

public interface ICertData {
}
