/*
 * Reads an installed package's signing certificates on a background thread and turns each one into
 * display sections. doInBackground gets the signers, parses each as X.509, and emits four
 * CertificateSection objects per signer: summary, hashes, subject and issuer. onPostExecute runs
 * on the UI thread. It hides the loading layout, shows the list, replaces the adapter's items and
 * refreshes them. It then shows or hides the warning text based on activity.loaded, which the
 * background pass sets when it sees a debug certificate. A failure in the package lookup or
 * certificate parsing produces null, which is shown as an empty list.
 */
package app.info;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.ui.activities.info.CertificateActivity;

@SuppressWarnings("deprecation")
public final class CertificateLoadTask extends AsyncTask {
    public final CertificateActivity activity;

    public CertificateLoadTask(CertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        CertificateActivity certificateActivity = this.activity;
        // The params array must be a String[], and its first element is the package name. This
        // cast is outside the try block.
        String packageName = ((String[]) params)[0];
        boolean size;
        ArrayList arrayList = new ArrayList();
        Object result;
        try {
            Signature[] signatureArr;
            PackageManager packageManager = certificateActivity.getPackageManager();

            // Below API 28, the signatures array is read. From 28 on, signingInfo is used and
            // getApkContentsSigners gives the current APK signers.
            if (Build.VERSION.SDK_INT < 28) {
                signatureArr = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            } else {
                signatureArr = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            }
            // One formatter and one "now" are shared by all signers, so every expiry check
            // compares against the same instant.
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            // Passed to formatSigner along with the 1-based signer index for each section title.
            boolean multiSigner = signatureArr.length > 1;
            int i = 0;
            while (i < signatureArr.length) {
                byte[] byteArray = signatureArr[i].toByteArray();
                // Each signature's bytes are parsed as a certificate. A parse failure skips to the
                // outer catch and loses the whole result, not just this signer.
                X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(byteArray));
                String name = x509Certificate.getSubjectX500Principal().getName();
                String name2 = x509Certificate.getIssuerX500Principal().getName();
                // A certificate counts as debug only if its subject contains both substrings. For
                // example, "CN=Android Debug,O=Android,C=US" gives 1.
                int isDebug = name.contains("CN=Android Debug") && name.contains("O=Android") ? 1 : 0;
                // The certificate is expired when notAfter is strictly before the shared "now".
                size = x509Certificate.getNotAfter().before(date);
                // Self-signed is judged by exact equality of the subject and issuer DN strings.
                boolean equals = name.equals(name2);
                if (isDebug != 0) {
                    // This flag is only ever set to true here. One debug signer among several is
                    // enough to show the warning.
                    activity.loaded = true;
                }
                ArrayList arrayList2 = new ArrayList();
                // The status value joins two words with " · ". For example, the debug and valid
                // strings give "Debug · Valid".
                arrayList2.add(new CertificateEntry(certificateActivity.getString(R.string.app_info_cert_status), TextUtils.join(" · ", Arrays.asList(new String[]{certificateActivity.getString(isDebug != 0 ? R.string.app_info_cert_status_debug : R.string.app_info_cert_status_release), certificateActivity.getString(!size ? R.string.app_info_cert_status_valid : R.string.app_info_cert_status_expired)})), false));
                arrayList2.add(new CertificateEntry(certificateActivity.getString(R.string.app_info_cert_type), equals ? certificateActivity.getString(R.string.app_info_cert_type_self_signed) : certificateActivity.getString(R.string.app_info_cert_type_issued), false));
                arrayList2.add(new CertificateEntry(certificateActivity.getString(R.string.app_info_cert_pubkey_alg), x509Certificate.getPublicKey().getAlgorithm(), false));
                arrayList2.add(new CertificateEntry(certificateActivity.getString(R.string.app_info_cert_valid_from), simpleDateFormat.format(x509Certificate.getNotBefore()), false));
                arrayList2.add(new CertificateEntry(certificateActivity.getString(R.string.app_info_cert_valid_to), simpleDateFormat.format(x509Certificate.getNotAfter()), false));
                // The serial number is shown in upper-case hex, flagged monospace. For example,
                // serial 255 becomes "FF".
                arrayList2.add(new CertificateEntry(certificateActivity.getString(R.string.app_info_cert_serial), x509Certificate.getSerialNumber().toString(16).toUpperCase(Locale.ROOT), true));
                arrayList.add(new CertificateSection(CertificateActivity.formatSigner(certificateActivity, i + 1, certificateActivity.getString(R.string.app_info_cert_summary), multiSigner), arrayList2));

                ArrayList arrayList3 = new ArrayList();
                // The hashes have their own try block, so a failure here gives one error row and
                // the signer's other sections are still built.
                try {
                    arrayList3.add(new CertificateEntry(certificateActivity.getString(R.string.app_info_cert_sha256), CertificateActivity.computeHash(certificateActivity, x509Certificate.getEncoded(), "SHA-256"), true));
                    arrayList3.add(new CertificateEntry(certificateActivity.getString(R.string.app_info_cert_sha1), CertificateActivity.computeHash(certificateActivity, x509Certificate.getEncoded(), "SHA-1"), true));
                    arrayList3.add(new CertificateEntry(certificateActivity.getString(R.string.app_info_cert_md5), CertificateActivity.computeHash(certificateActivity, x509Certificate.getEncoded(), "MD5"), true));
                } catch (Exception e) {
                    arrayList3.add(new CertificateEntry(certificateActivity.getString(R.string.error), certificateActivity.getString(R.string.error), false));
                }

                arrayList.add(new CertificateSection(CertificateActivity.formatSigner(certificateActivity, i + 1, certificateActivity.getString(R.string.app_info_cert_hashes), multiSigner), arrayList3));
                // The subject and issuer DN strings are split into field rows by
                // parseSubjectFields.
                arrayList.add(new CertificateSection(CertificateActivity.formatSigner(certificateActivity, i + 1, certificateActivity.getString(R.string.app_info_cert_subject), multiSigner), CertificateActivity.parseSubjectFields(certificateActivity, name)));
                arrayList.add(new CertificateSection(CertificateActivity.formatSigner(certificateActivity, i + 1, certificateActivity.getString(R.string.app_info_cert_issuer), multiSigner), CertificateActivity.parseSubjectFields(certificateActivity, name2)));

                ++i;
            }

            result = arrayList;
        } catch (Exception exception) {
            // Any exception during the lookup or the loop discards the sections built so far.
            result = null;
        }

        return result;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public final void onPostExecute(Object obj) {
        List list = (List) obj;
        CertificateActivity certificateActivity = this.activity;
        // The loading layout is swapped for the list before the data is set.
        certificateActivity.backgroundLayout.setVisibility(View.GONE);
        certificateActivity.recyclerView.setVisibility(View.VISIBLE);
        InfoAdapter2 certificateAdapter = certificateActivity.adapter;
        // A null result becomes an empty list, so the adapter shows only its header row.
        if (list == null) {
            list = new ArrayList();
        }
        certificateAdapter.items = list;
        // The whole list is replaced, so a full refresh is needed rather than per-item
        // notifications.
        certificateAdapter.notifyDataSetChanged();
        TextView warnTV = certificateActivity.findViewById(R.id.warn_text);
        // The warning is visible only if doInBackground marked a debug certificate.
        if (certificateActivity.loaded) {
            warnTV.setVisibility(View.VISIBLE);
        } else {
            warnTV.setVisibility(View.GONE);
        }
    }
}
