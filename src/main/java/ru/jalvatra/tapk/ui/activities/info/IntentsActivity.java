/*
 * Shows the intent filters declared by one package. onCreate starts the animated header logo,
 * reads the "package_name" extra, wires the back, copy and save buttons, and starts InfoTask in
 * mode 1 for that package. The static helpers form a pipeline. readManifestFromApk pulls the raw
 * AndroidManifest.xml bytes out of an APK zip stream. parseManifestIntents walks those binary XML
 * events into one IntentFilterInfo per intent-filter. buildIntentItems sorts filters into five
 * kinds and renders the ones of a requested kind as title/body cards, and addIntentSection groups
 * a non-empty card list under a heading that shows the count.
 */
package ru.jalvatra.tapk.ui.activities.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AnimationStartRunnable;
import app.listeners.DrawableTargetCallback;
import app.listeners.ReportActivity;

import app.info.ActionClickListener;
import app.info.AnimatedIconRunnable;
import app.info.CertificateField2;
import app.info.InfoAdapter2;
import app.info.InfoTask;
import app.info.IntentDataInfo;
import app.info.IntentFilterInfo;
import app.info.IntentSection;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import util.ExceptionFactory;

import ru.jalvatra.tapk.R;

import xml.ManifestParseException;
import xml.BinaryXmlParser;
import xml.XmlValue;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

public class IntentsActivity extends ReportActivity {

    public RecyclerView recyclerView;
    public InfoAdapter2 adapter;
    public LinearLayout backgroundLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intents);

        backgroundLayout = findViewById(R.id.background_color);

        recyclerView = findViewById(R.id.certificate_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new InfoAdapter2(this);
        recyclerView.setAdapter(adapter);

        ImageView logo = findViewById(R.id.bar);
        // A runnable stored earlier under the R.id.bar tag is cancelled before a new one is
        // stored, so a repeated onCreate on the same view does not leave two delayed runnables
        // queued.
        Runnable old1 = (Runnable) logo.getTag(R.id.bar);
        if (old1 != null) logo.removeCallbacks(old1);

        Runnable r1 = new AnimatedIconRunnable(logo, 1);
        logo.setTag(R.id.bar, r1);

        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits, so the dark logo variant
        // is picked only when night mode is explicitly on.
        boolean isDarkMode = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        int currentLogoResId = isDarkMode ? R.drawable.logo_trash_2022_anim_single_dark : R.drawable.logo_trash_2022_anim_single;
        AnimatedVectorDrawableCompat factory = AnimatedVectorDrawableCompat.create(this, currentLogoResId);

        // AnimatedVectorDrawableCompat.create returns null when the resource cannot be loaded that
        // way. The fallback sets the plain resource and starts the animation through a posted
        // AnimationStartRunnable. Both branches schedule r1 after 1500 ms.
        if (factory != null) {
            factory.registerAnimationCallback(new DrawableTargetCallback(logo, 2));

            logo.setImageDrawable(factory);
            factory.start();
            logo.postDelayed(r1, 1500);
        } else {
            logo.setImageResource(currentLogoResId);
            logo.post(new AnimationStartRunnable(logo, 2));
            logo.postDelayed(r1, 1500);
        }
        // The logo animation is already running when a missing extra closes the screen, and
        // nothing below runs without a package name.
        String packageName = getIntent().getStringExtra("package_name");
        if (packageName == null) {
            finish();
            return;
        }

        adapter.packageName = packageName;

        // Each ActionClickListener gets an action code: NONE for back, 1 for copy and 2 for save.
        findViewById(R.id.back).setOnClickListener(new ActionClickListener(this, NONE));

        ImageButton copyButton = findViewById(R.id.ic_copy);
        ImageButton saveButton = findViewById(R.id.ic_save);
        copyButton.setOnClickListener(new ActionClickListener(this, 1));
        saveButton.setOnClickListener(new ActionClickListener(this, 2));

        new InfoTask(this, 1).execute(new String[]{packageName});
    }

    /**
     * Wraps a single text block as a one-element list under the intents-info title, in the same
     * CertificateField2 shape that buildIntentItems produces.
     */
    public static ArrayList createInfoList (IntentsActivity activity, String info) {
        ArrayList list = new ArrayList<CertificateField2>();
        String title = activity.getString(R.string.app_info_intents_info);
        list.add(new CertificateField2(title, info));
        return list;
    }

    /**
     * Event-driven walk over the binary manifest. The loop stops at event 2, treats event 3 as an
     * opening tag and event 4 as a closing tag, and advances with parser.next() at the end of each
     * pass. Two cursors carry state between events. currentComponent is the open activity, alias,
     * service or receiver, and current is the open intent-filter inside it. Filters outside a
     * component and action, category or data tags outside a filter are dropped.
     */
    public static ArrayList parseManifestIntents (IntentsActivity activity, ByteBuffer byteBuffer) throws ManifestParseException {
        // Собираем intent-filters из всех типов компонентов: activity, activity-alias, service, receiver.
        ArrayList intents = new ArrayList();
        BinaryXmlParser parser = new BinaryXmlParser(byteBuffer);

        int number = 2;
        IntentFilterInfo currentComponent = null;
        IntentFilterInfo current = null;
        String packageName = "";

        int eventType = parser.current;
        while (eventType != number) {
            if (eventType == 3) {
                String name = parser.name();
                if ("manifest".equals(name)) {
                    // The package name comes from the manifest tag. Components seen before it
                    // resolve their names against an empty package.
                    packageName = getStringAttribute(parser, "package");
                } else if (isComponentTag(name)) {
                    currentComponent = new IntentFilterInfo();
                    currentComponent.packageName = packageName;
                    currentComponent.componentType = name;
                    currentComponent.componentName = activity.resolveClassName(packageName, getStringAttribute(parser, "name"));
                    currentComponent.permission = getStringAttribute(parser, "permission");
                    currentComponent.exported = getBooleanAttribute(parser, "exported", false);
                    getBooleanAttribute(parser, "enabled", true);
                    String targetActivity = getStringAttribute(parser, "targetActivity");
                    // getStringAttribute returns "" for a missing attribute. The emptiness check
                    // keeps that as "" instead of letting resolveClassName turn it into the
                    // "unknown" string.
                    currentComponent.targetActivity = targetActivity.isEmpty() ? "" : activity.resolveClassName(packageName, targetActivity);
                } else if ("intent-filter".equals(name) && currentComponent != null) {
                    // Every filter copies its component's fields, so each entry stands alone. A
                    // component with two intent-filters yields two entries that share the same
                    // name, type, permission and exported flag.
                    current = new IntentFilterInfo();
                    current.packageName = currentComponent.packageName;
                    current.componentName = currentComponent.componentName;
                    current.componentType = currentComponent.componentType;
                    current.permission = currentComponent.permission;
                    current.exported = currentComponent.exported;
                    current.targetActivity = currentComponent.targetActivity;
                    current.autoVerify = getBooleanAttribute(parser, "autoVerify", false);
                } else if ("action".equals(name)) {
                    if (current != null) {
                        current.actions.add(getStringAttribute(parser, "name"));
                    }
                } else if ("category".equals(name)) {
                    if (current != null) {
                        current.categories.add(getStringAttribute(parser, "name"));
                    }
                } else if ("data".equals(name) && current != null) {
                    IntentDataInfo dataInfo = new IntentDataInfo();
                    dataInfo.scheme = getStringAttribute(parser, "scheme");
                    dataInfo.host = getStringAttribute(parser, "host");
                    dataInfo.port = getStringAttribute(parser, "port");
                    dataInfo.path = getStringAttribute(parser, "path");
                    dataInfo.pathPrefix = getStringAttribute(parser, "pathPrefix");
                    dataInfo.pathPattern = getStringAttribute(parser, "pathPattern");
                    dataInfo.mimeType = getStringAttribute(parser, "mimeType");
                    current.dataInfos.add(dataInfo);
                }
            } else if (eventType == 4) {
                String endTag = parser.name();
                if ("intent-filter".equals(endTag)) {
                    if (current != null) {
                        // A filter is added to the result only when its closing tag is seen, so a
                        // filter still open when the loop stops is lost. Resetting current makes
                        // later action, category and data tags outside a filter go ignored.
                        intents.add(current);
                    }
                    current = null;
                } else if (isComponentTag(endTag)) {
                    // Clearing the component on its closing tag stops later intent-filters (for
                    // example under application) from attaching to it.
                    currentComponent = null;
                }
            }
            eventType = parser.next();
        }

        return intents;
    }

    /**
     * Scans zip entries until one is named exactly "AndroidManifest.xml", skipping the others with
     * closeEntry, then buffers that whole entry in memory. Returns null when no entry matches. The
     * try-with-resources closes the ZipInputStream, which also closes the FileInputStream it
     * wraps.
     */
    public static ByteBuffer readManifestFromApk(IntentsActivity activity, FileInputStream input) throws IOException {
        try (ZipInputStream zipInput = new ZipInputStream(input)) {
            ZipEntry entry = null;
            while ((entry = zipInput.getNextEntry()) != null) {
                if ("AndroidManifest.xml".equals(entry.getName())) {
                    break;
                }
                zipInput.closeEntry();
            }

            // entry is null here only when getNextEntry ran out of entries without a match.
            if (entry == null) {
                return null;
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];

            int count = 0;
            // Reading from ZipInputStream after getNextEntry yields only the current entry's
            // uncompressed bytes and returns -1 at its end.
            while ((count = zipInput.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return ByteBuffer.wrap(output.toByteArray());
        }
    }

    public static boolean isComponentTag(String tag) {
        return "activity".equals(tag)
                || "activity-alias".equals(tag)
                || "service".equals(tag)
                || "receiver".equals(tag);
    }

    /**
     * Returns the value of the first attribute whose name equals name exactly; namespaces are not
     * compared. Both a missing attribute and a null string value give "", so callers never receive
     * null.
     */
    public static String getStringAttribute(BinaryXmlParser parser, String name) throws ManifestParseException {
        for (int count = 0; count < parser.attributeCount(); count++) {
            if (!name.equals(parser.attributeName(count))) {
                continue;
            }

            String value = parser.attributeString(count);
            return value != null ? value : "";
        }

        return "";
    }

    /**
     * Finds the first attribute with the given name. When attributeType is 4, the typed value must
     * have type 18 or a ManifestParseException is thrown, and any nonzero data counts as true.
     * Otherwise the string form goes through Boolean.parseBoolean, so only "true" in any case
     * gives true. A null or empty string, or a missing attribute, gives defaultValue.
     */
    public static boolean getBooleanAttribute(BinaryXmlParser parser,String name, boolean defaultValue) throws ManifestParseException {
        for (int count = 0; count < parser.attributeCount(); count++) {
            if (!name.equals(parser.attributeName(count))) {
                continue;
            }
            if (parser.attributeType(count) == 4) {
                XmlValue v = parser.attributeValue(count);
                if (v.type != 18) {
                    throw new ManifestParseException("Cannot coerce to boolean: value type " + v.type);
                }
                return v.data != 0;
            }

            String value = parser.attributeString(count);
            return value != null && !value.isEmpty()
                    ? Boolean.parseBoolean(value)
                    : defaultValue;
        }

        return defaultValue;
    }

    /**
     * Expands manifest class names against the package. With package "com.ex", ".Main" goes
     * through ExceptionFactory.concat, "Main" becomes "com.ex.Main", and "org.x.Main" is returned
     * unchanged. A null or empty name gives the localized "unknown" string.
     */
    public final String resolveClassName(String packageName, String name) {
        if (name == null || name.isEmpty()) {
            return getString(R.string.app_info_unknown);
        }
        if (name.startsWith(".")) {
            return ExceptionFactory.concat(packageName, name);
        }
        if (!name.contains(".")) {
            return packageName + "." + name;
        }
        return name;
    }

    /**
     * Classifies every filter and keeps only those whose kind equals mode, so building all
     * sections means one call per mode, 1 to 5. The checks run in order, so a MAIN+LAUNCHER filter
     * that also has SEND counts as kind 1. The VIEW case needs at least one data tag: http or
     * https wins over any other scheme, and data tags with no scheme at all fall to kind 5. For
     * example, VIEW with schemes "https" and "myapp" is kind 2.
     */
    public static ArrayList buildIntentItems(IntentsActivity activity, ArrayList source, int mode) {
        ArrayList items = new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            IntentFilterInfo filter = (IntentFilterInfo) iterator.next();
            Set actions = filter.actions;
            Set categories = filter.categories;
            ArrayList dataInfos = filter.dataInfos;
            // 1 — лаунчер, 2 — http(s)-ссылки, 3 — другие схемы, 4 — отправка и обработка текста, 5 — остальное
            int kind;
            if (actions.contains("android.intent.action.MAIN") && categories.contains("android.intent.category.LAUNCHER")) {
                kind = 1;
            } else if (actions.contains("android.intent.action.SEND")
                    || actions.contains("android.intent.action.SEND_MULTIPLE")
                    || actions.contains("android.intent.action.SENDTO")
                    || actions.contains("android.intent.action.PROCESS_TEXT")) {
                kind = 4;
            } else if (actions.contains("android.intent.action.VIEW") && !dataInfos.isEmpty()) {
                boolean hasWebScheme = false;
                boolean hasCustomScheme = false;
                Iterator schemeIterator = dataInfos.iterator();
                while (schemeIterator.hasNext()) {
                    IntentDataInfo data = (IntentDataInfo) schemeIterator.next();
                    // Locale.ROOT keeps lowercasing independent of the device language, so "HTTPS"
                    // always matches "https".
                    String scheme = data.scheme == null ? "" : data.scheme.toLowerCase(Locale.ROOT);
                    if ("http".equals(scheme) || "https".equals(scheme)) {
                        hasWebScheme = true;
                    } else if (!scheme.isEmpty()) {
                        hasCustomScheme = true;
                    }
                }
                kind = hasWebScheme ? 2 : hasCustomScheme ? 3 : 5;
            } else {
                kind = 5;
            }
            if (kind != mode) {
                continue;
            }
            // The card title is shortened. With package "com.ex", "com.ex.ui.Main" becomes
            // "ui.Main", while "org.x.Main" falls back to the last segment, "Main". A name ending
            // in a dot is kept whole.
            String title = filter.componentName;
            if (title != null && !title.isEmpty()) {
                if (filter.packageName != null && title.startsWith(filter.packageName + ".")) {
                    title = title.substring(filter.packageName.length() + 1);
                } else {
                    int dot = title.lastIndexOf('.');
                    if (dot >= 0 && dot + 1 < title.length()) {
                        title = title.substring(dot + 1);
                    }
                }
            } else {
                title = activity.getString(R.string.app_info_unknown);
            }
            ArrayList rows = new ArrayList();
            // The body always starts with the full component name, then a localized type. A type
            // outside the four known tags is shown as-is.
            rows.add(filter.componentName);
            String type = filter.componentType;
            if ("activity".equals(type)) {
                type = activity.getString(R.string.app_info_intents_type_activity);
            } else if ("activity-alias".equals(type)) {
                type = activity.getString(R.string.app_info_intents_type_alias);
            } else if ("service".equals(type)) {
                type = activity.getString(R.string.app_info_intents_type_service);
            } else if ("receiver".equals(type)) {
                type = activity.getString(R.string.app_info_intents_type_receiver);
            }
            rows.add(activity.getString(R.string.app_info_intents_component_type_value, type));
            // The actions row is always present; joinNonEmpty shows "unknown" when no action has a
            // value. Categories, data, permission, autoVerify and target rows appear only when
            // they carry something.
            rows.add(activity.getString(R.string.app_info_intents_actions_value, activity.joinNonEmpty(filter.actions)));
            if (!filter.categories.isEmpty()) {
                rows.add(activity.getString(R.string.app_info_intents_categories_value, activity.joinNonEmpty(filter.categories)));
            }
            if (!filter.dataInfos.isEmpty()) {
                ArrayList dataRows = new ArrayList();
                Iterator dataIterator = filter.dataInfos.iterator();
                while (dataIterator.hasNext()) {
                    IntentDataInfo data = (IntentDataInfo) dataIterator.next();
                    ArrayList parts = new ArrayList();
                    if (!TextUtils.isEmpty(data.scheme)) {
                        parts.add("scheme=" + data.scheme);
                    }
                    if (!TextUtils.isEmpty(data.host)) {
                        parts.add("host=" + data.host);
                    }
                    if (!TextUtils.isEmpty(data.port)) {
                        parts.add("port=" + data.port);
                    }
                    if (!TextUtils.isEmpty(data.path)) {
                        parts.add("path=" + data.path);
                    }
                    if (!TextUtils.isEmpty(data.pathPrefix)) {
                        parts.add("prefix=" + data.pathPrefix);
                    }
                    if (!TextUtils.isEmpty(data.pathPattern)) {
                        parts.add("pattern=" + data.pathPattern);
                    }
                    if (!TextUtils.isEmpty(data.mimeType)) {
                        parts.add("mime=" + data.mimeType);
                    }
                    // A data tag with none of the seven attributes set adds no line. If every tag
                    // is empty this way, the data row shows "unknown" instead of nothing.
                    if (!parts.isEmpty()) {
                        dataRows.add(TextUtils.join(", ", parts));
                    }
                }
                rows.add(activity.getString(R.string.app_info_intents_data_value, dataRows.isEmpty() ? activity.getString(R.string.app_info_unknown) : TextUtils.join("\n", dataRows)));
            }
            if (!TextUtils.isEmpty(filter.permission)) {
                rows.add(activity.getString(R.string.app_info_intents_permission_value, filter.permission));
            }
            rows.add(activity.getString(R.string.app_info_intents_exported_value, activity.getString(filter.exported ? R.string.yes : R.string.no)));
            if (filter.autoVerify) {
                rows.add(activity.getString(R.string.app_info_intents_autoverify));
            }
            if (!TextUtils.isEmpty(filter.targetActivity)) {
                rows.add(activity.getString(R.string.app_info_intents_target_value, filter.targetActivity));
            }

            // Rows are joined with newlines into one body, and multi-line data entries stay inside
            // the same card.
            items.add(new CertificateField2(title, TextUtils.join("\n", rows)));
        }
        return items;
    }

    /**
     * category is a format-string resource id that receives the item count as its argument. An
     * empty list adds no section, so no heading appears with a zero count.
     */
    public static void addIntentSection(IntentsActivity activity, ArrayList out, int category, ArrayList items) {
        if (!items.isEmpty()) {
            String title = activity.getString(category, Integer.valueOf(items.size()));
            out.add(new IntentSection(title, items));
        }
    }

    /**
     * Skips null and empty entries and joins the rest with " | ". For example, {"VIEW", ""} gives
     * "VIEW". An input with nothing left gives the "unknown" string, not an empty string.
     */
    public final String joinNonEmpty(Set values) {
        ArrayList list = new ArrayList();
        for (String value : (Set<String>) values) {
            if (!TextUtils.isEmpty(value)) {
                list.add(value);
            }
        }
        return list.isEmpty() ? getString(R.string.app_info_unknown) : TextUtils.join(" | ", list);
    }

    /**
     * Null maps to "", and anything else is HTML-escaped by TextUtils.htmlEncode.
     */
    public static String encodeHtmlOrEmpty(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }



    /**
     * Action code given to the back button's ActionClickListener.
     */
    public static final int NONE = 0;
}
