/*
 * Fills in the description text of the ABI, locale, density and unknown config categories, and
 * inside the first three picks, per module, the split that best fits the device. postprocess looks
 * up each category folder in the task's categoriesByKind map. It hands the folder's children to
 * groupAndApply with a PostprocessorRef whose kind selects locale (0), ABI (1) or density (2)
 * matching. groupAndApply buckets the children by module name and runs the matching rule on each
 * bucket; the locale rule lives in applyLocaleMatch. Results go back into the task either as a
 * flag on the chosen FileItem or as an InstallNotice added to task.notices when nothing fits.
 */
package app.installer.postprocess;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import app.jalnorix.AndroidUtils;
import app.backup.BackgroundTask;

import filetree.ConfigKind;
import filetree.FileItem;
import filetree.Folder;

import notice.InstallNotice;

import splits.AbiSplitInfo;
import splits.DensitySplitInfo;
import splits.LocaleSplitInfo;
import splits.ModuleSplitInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ru.jalvatra.tapk.R;

/**
 * 用于描述应用拆包配置（如处理器架构、语言区域或者不同密度图像）的后处理器。
 */
public final class ConfigDescriptionPostprocessor implements Postprocessor {
    /** 上下文 */
    public final Context context;

    /**
     * The given context supplies string resources for descriptions and notices and, in the density
     * rule, the display density.
     */
    public ConfigDescriptionPostprocessor(Context context) {
        this.context = context;
    }

    /**
     * 处理语言相关 Split APK 的一组候选。
     * <p>在候选中选出系统语言列表里排位最靠前的语言包并加以标记；
     * 若没有任何匹配的语言包，则添加一条提示。</p>
     *
     * @param owner   所属的后处理器
     * @param task    后台任务
     * @param baseKey 该组所属的模块名（NO_MODULE 表示主包）
     * @param list    候选包变体条目列表
     */
    public static void applyLocaleMatch(final ConfigDescriptionPostprocessor owner, final BackgroundTask task, final String baseKey, final List<FileItem> list) {
        ArrayList notices = task.notices;
        Context context = owner.context;
        // Maps each language code to its rank in the system locale list, where a lower rank wins.
        // Only the language part is compared, so a repeated language keeps the index of its first
        // occurrence.
        HashMap localeToIndex = new HashMap();
        // On API 24 and later the whole preference-ordered LocaleList is ranked; earlier releases
        // expose only one locale, so it alone gets rank 0 and every other language stays
        // unmatched.
        if (AndroidUtils.isSdkAtLeast(24)) {
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            for (int index = 0; index < locales.size(); index++) {
                if (!localeToIndex.containsKey(locales.get(index).getLanguage())) {
                    localeToIndex.put(locales.get(index).getLanguage(), Integer.valueOf(index));
                }
            }
        } else {
            localeToIndex.put(currentLocale().getLanguage(), 0);
        }
        Object best = null;
        int highest = Integer.MAX_VALUE;
        // Lowest rank wins, and strict less-than keeps the earlier candidate on a tie. Example: a
        // system list [fr-FR, en-US] gives fr→0 and en→1, so among candidates en and fr the fr
        // split wins with rank 0.
        for ( FileItem fileItem : list) {
            // Each item's kind must be a LocaleSplitInfo, or the cast throws.
            Integer position = (Integer) localeToIndex.get(((LocaleSplitInfo) fileItem.kind).locale.getLanguage());
            if (position != null && position.intValue() < highest) {
                highest = position.intValue();
                best = fileItem;
            }
        }
        // No candidate's language appears in the system list, or the list was empty: a notice
        // names the base app, or passes the module name into the feature message, and nothing is
        // flagged.
        if (best == null) {
            if (baseKey.equals("DeviceInfoAwarePostprocessor.NO_MODULE")) {
                notices.add(new InstallNotice(context.getString(R.string.installerx_notice_no_locale_for_base)));
                return;
            }
            notices.add(new InstallNotice(context.getString(R.string.installerx_notice_no_locale_for_feature, baseKey)));
            return;
        }
        FileItem bestItem = (FileItem) best;
        // The base group and feature groups set different flags on the winner: excluded for the
        // base, included for a module.
        if (baseKey.equals("DeviceInfoAwarePostprocessor.NO_MODULE")) {
            bestItem.excluded = true;
        } else {
            bestItem.included = true;
        }
    }

    /**
     * 获取系统当前的首选语言
     *
     * @return 系统首选的 Locale
     */
    public static Locale currentLocale() {
        // Takes the first entry of the LocaleList on API 24+, and falls back to
        // Configuration.locale when that list is empty or the API is older.
        if (AndroidUtils.isSdkAtLeast(24)) {
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            if (locales.size() > 0) return locales.get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * 按所属模块对条目分组，并对每一组按给定策略挑选最匹配的条目。
     *
     * @param task 后台任务
     * @param list 待分组的条目
     * @param strategy 挑选时使用的策略
     */
    public static void groupAndApply(final BackgroundTask task, final List<FileItem> list, final PostprocessorRef strategy) {
        // Groups are keyed by module name; a null module maps to the NO_MODULE string, which the
        // rules below compare against to tell the base app apart.
        HashMap groups = new HashMap();
        Iterator<FileItem> it = list.iterator();
        while (true) {
            boolean hasNext = it.hasNext();
            // Reset on every pass so an item with no module never inherits the previous item's
            // key.
            String key = "DeviceInfoAwarePostprocessor.NO_MODULE";
            if (!hasNext) break;
            FileItem next = it.next();
            // Every child's kind must be castable to ModuleSplitInfo as well as to the type the
            // chosen rule casts to.
            String module = ((ModuleSplitInfo) next.kind).module;
            if (module != null) {
                key = module;
            }
            List group = (List) groups.get(key);
            if (group == null) {
                group = new ArrayList();
                groups.put(key, group);
            }
            group.add(next);
        }
        // HashMap iteration order is unspecified, so when several groups add notices, their order
        // in task.notices is not fixed.
        for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
            String groupKey = (String) entry.getKey();
            List items = (List) entry.getValue();
            int kind = strategy.kind;
            FileItem fileItem = null;
            if (kind == 0) {
                applyLocaleMatch(strategy.owner, task, groupKey, items);
            } else if (kind == 1) {
                ArrayList notices = task.notices;
                Context context = strategy.owner.context;
                // Ranks follow Build.SUPPORTED_ABIS, which lists the most preferred ABI first;
                // dashes become underscores, so that for example arm64-v8a is looked up as
                // arm64_v8a.
                HashMap abiToIndex = new HashMap();
                for (int index = 0; index < Build.SUPPORTED_ABIS.length; index++) {
                    abiToIndex.put(Build.SUPPORTED_ABIS[index].replace("-", "_"), Integer.valueOf(index));
                }
                int bestIndex = Integer.MAX_VALUE;
                Iterator abiIterator = items.iterator();
                while (abiIterator.hasNext()) {
                    FileItem candidate = (FileItem) abiIterator.next();
                    Integer position = (Integer) abiToIndex.get(((AbiSplitInfo) candidate.kind).abi);
                    // With SUPPORTED_ABIS [arm64-v8a, armeabi-v7a] and candidates armeabi_v7a and
                    // arm64_v8a, the arm64_v8a split (rank 0) is chosen; ABIs the device lacks are
                    // skipped.
                    if (position != null && position.intValue() < bestIndex) {
                        bestIndex = position.intValue();
                        fileItem = candidate;
                    }
                }
                // A bucket with no supported ABI yields a notice instead of a selection.
                if (fileItem == null) {
                    if (groupKey.equals("DeviceInfoAwarePostprocessor.NO_MODULE")) {
                        notices.add(new InstallNotice(context.getString(R.string.installerx_notice_no_code_for_base)));
                    } else {
                        notices.add(new InstallNotice(context.getString(R.string.installerx_notice_no_code_for_feature, groupKey)));
                    }
                } else if (groupKey.equals("DeviceInfoAwarePostprocessor.NO_MODULE")) {
                    fileItem.excluded = true;
                } else {
                    fileItem.included = true;
                }
            } else {
                // Density has no rejection case: the candidate with the smallest absolute dpi gap
                // wins, and ties keep the earlier one. For example, at 420 dpi the candidates 320
                // and 480 differ by 100 and 60, so 480 is picked; only an empty bucket leaves
                // nothing flagged.
                int densityDpi = strategy.owner.context.getResources().getDisplayMetrics().densityDpi;
                FileItem closest = null;
                int bestDistance = Integer.MAX_VALUE;
                for (FileItem candidate : (List<FileItem>) items) {
                    int distance = Math.abs(densityDpi - ((DensitySplitInfo) candidate.kind).density);
                    if (distance < bestDistance) {
                        closest = candidate;
                        bestDistance = distance;
                    }
                }
                if (closest != null) {
                    if (groupKey.equals("DeviceInfoAwarePostprocessor.NO_MODULE")) {
                        closest.excluded = true;
                    } else {
                        closest.included = true;
                    }
                }
            }
        }
    }

    /**
     * 为 ABI、语言、密度分类填写描述并挑选匹配的条目，为未知分类填写描述。
     *
     * @param task 后台任务
     */
    @Override
    public final void postprocess(BackgroundTask task) {
        // Each category is optional, so a missing folder is skipped; the unknown category only
        // gets a description.
        HashMap folders = (HashMap) task.categoriesByKind;
        Context context = this.context;
        Folder abiFolder = (Folder) folders.get(ConfigKind.CONFIG_ABI);
        if (abiFolder != null) {
            // The ABI description lists every supported ABI, joined with commas.
            abiFolder.description = context.getString(R.string.installerx_category_config_abi_desc, TextUtils.join(", ", Build.SUPPORTED_ABIS));
            groupAndApply(task, abiFolder.children, new PostprocessorRef(this, 1));
        }
        Folder localeFolder = (Folder) folders.get(ConfigKind.CONFIG_LOCALE);
        if (localeFolder != null) {
            Locale locale = currentLocale();
            // The language name is rendered in that language itself through
            // getDisplayLanguage(locale).
            localeFolder.description = context.getString(R.string.installerx_category_config_locale_desc, locale.getDisplayLanguage(locale));
            groupAndApply(task, localeFolder.children, new PostprocessorRef(this, 0));
        }
        Folder densityFolder = (Folder) folders.get(ConfigKind.CONFIG_DENSITY);
        if (densityFolder != null) {
            densityFolder.description = context.getString(R.string.installerx_category_config_dpi_desc, Integer.valueOf(context.getResources().getDisplayMetrics().densityDpi));
            groupAndApply(task, densityFolder.children, new PostprocessorRef(this, 2));
        }
        Folder unknownFolder = (Folder) folders.get(ConfigKind.UNKNOWN);
        if (unknownFolder == null) {
            return;
        }
        unknownFolder.description = context.getString(R.string.installerx_category_unknown_desc);
    }



}
