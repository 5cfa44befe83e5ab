/*
 * Shows the signing-certificate details of the package named by the package_name extra, finishing
 * at once when the extra is missing. Otherwise it stores the name in InfoAdapter2, starts
 * CertificateLoadTask with it and wires the back, copy and save buttons to
 * CertificateActionListener selectors 0 to 2. An animated logo in the bar view is set up first,
 * before the extra is checked. The static helpers take the activity for string resources and turn
 * subject strings, signer labels and digests into display text.
 */
package ru.jalvatra.tapk.ui.activities.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.info.AnimatedIconRunnable;
import app.info.CertificateActionListener;
import app.info.CertificateEntry;
import app.info.CertificateLoadTask;
import app.info.InfoAdapter2;
import app.listeners.AnimationStartRunnable;
import app.listeners.DrawableTargetCallback;
import app.listeners.ReportActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.jalvatra.tapk.R;

public class CertificateActivity extends ReportActivity {
    public static final int DEFAULT_VALUE = 0;
    public InfoAdapter2 adapter;
    public LinearLayout backgroundLayout;
    public boolean loaded = false;
    public RecyclerView recyclerView;

    /**
     * Splits a subject such as "CN=Name, O=Org, C=US" on commas and each piece on its first '='
     * only, so values may contain '='. Pieces without '=' are dropped and a repeated key keeps its
     * last value. Exactly five entries are returned, in the order name, organization, country,
     * city, state, with "" for absent keys.
     */
    public static ArrayList<CertificateEntry> parseSubjectFields(CertificateActivity activity, String str) {
        HashMap map = new HashMap();
        for (String str2 : str.split(",")) {
            String[] parts = str2.trim().split("=", 2);
            if (parts.length == 2) {
                map.put(parts[0], parts[1]);
            }
        }
        ArrayList<CertificateEntry> arrayList = new ArrayList<>();
        String str3 = (String) map.get("CN");
        if (str3 == null) {
            str3 = "";
        }
        arrayList.add(new CertificateEntry(activity.getString(R.string.app_info_cert_name), str3, false));
        String str4 = (String) map.get("O");
        if (str4 == null) {
            str4 = "";
        }
        arrayList.add(new CertificateEntry(activity.getString(R.string.app_info_cert_organization), str4, false));
        String str5 = (String) map.get("C");
        if (str5 == null) {
            str5 = "";
        }
        arrayList.add(new CertificateEntry(activity.getString(R.string.app_info_cert_country), str5, false));
        String str6 = (String) map.get("L");
        if (str6 == null) {
            str6 = "";
        }
        arrayList.add(new CertificateEntry(activity.getString(R.string.app_info_cert_city), str6, false));
        String str7 = (String) map.get("ST");
        if (str7 == null) {
            str7 = "";
        }
        arrayList.add(new CertificateEntry(activity.getString(R.string.app_info_cert_state), str7, false));
        return arrayList;
    }

    /**
     * Maps null to empty text and otherwise HTML-encodes, so "<a&b>" becomes "&lt;a&amp;b&gt;".
     */
    public static String escapeHtml(String str) {
        if (str == null) {
            return "";
        }
        return TextUtils.htmlEncode(str);
    }

    /**
     * With z false the text is returned unchanged; with z true it is prefixed by the signer label
     * formatted with i and a " · " separator, e.g. i = 2 puts that label for signer 2 in front.
     */
    public static String formatSigner(CertificateActivity activity, int i, String str, boolean z) {
        if (!z) {
            return str;
        }
        return activity.getString(R.string.app_info_cert_signer, Integer.valueOf(i)) + " · " + str;
    }

    /**
     * Each digest byte becomes two uppercase hex digits with no separator, so 0x0A and 0xFF give
     * "0AFF". An unknown algorithm name throws NoSuchAlgorithmException to the caller.
     */
    public static String computeHash(CertificateActivity activity, byte[] array, String algorithm) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(array);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02X", Byte.valueOf(b)));
        }
        return sb.toString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        this.backgroundLayout = (LinearLayout) findViewById(R.id.background_color);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.certificate_recycler_view);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        InfoAdapter2 infoAdapter2 = new InfoAdapter2(this);
        this.adapter = infoAdapter2;
        this.recyclerView.setAdapter(infoAdapter2);
        ImageView imageView = (ImageView) findViewById(R.id.bar);
        // A runnable stored in the view's tag by an earlier setup is unqueued before the new one
        // replaces it, so delayed runnables don't accumulate.
        Runnable runnable = (Runnable) imageView.getTag(R.id.bar);
        if (runnable != null) {
            imageView.removeCallbacks(runnable);
        }
        AnimatedIconRunnable animatedIconRunnable = new AnimatedIconRunnable(imageView, 0);
        imageView.setTag(R.id.bar, animatedIconRunnable);
        // When the night bits of uiMode equal 32 the dark drawable variant is chosen.
        int i = (getResources().getConfiguration().uiMode & 48) == 32 ? R.drawable.logo_trash_2022_anim_single_dark : R.drawable.logo_trash_2022_anim_single;
        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(this, i);
        // If the animated drawable can be built it gets a callback and is started directly;
        // otherwise the plain resource is set and an AnimationStartRunnable is posted. Both
        // branches queue the new runnable 1500 ms later.
        if (drawable != null) {
            drawable.registerAnimationCallback(new DrawableTargetCallback(imageView, 1));
            imageView.setImageDrawable(drawable);
            drawable.start();
            imageView.postDelayed(animatedIconRunnable, 1500L);
        } else {
            imageView.setImageResource(i);
            imageView.post(new AnimationStartRunnable(imageView, 1));
            imageView.postDelayed(animatedIconRunnable, 1500L);
        }
        String stringExtra = getIntent().getStringExtra("package_name");
        // Nothing can be loaded without a package name, so the activity closes; the logo setup
        // above has already run.
        if (stringExtra == null) {
            finish();
            return;
        }
        this.adapter.packageName = stringExtra;
        findViewById(R.id.back).setOnClickListener(new CertificateActionListener(this, 0));
        new CertificateLoadTask(this).execute(new String[]{stringExtra});
        ImageButton imageButton = (ImageButton) findViewById(R.id.ic_copy);
        ImageButton imageButton2 = (ImageButton) findViewById(R.id.ic_save);
        imageButton.setOnClickListener(new CertificateActionListener(this, 1));
        imageButton2.setOnClickListener(new CertificateActionListener(this, 2));
    }
}
