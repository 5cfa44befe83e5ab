/*
 * Provides several unrelated orderings, chosen by kind at construction, for update items,
 * permissions, component fields, folders, split file items, APK file entries and raw byte arrays.
 * Each branch casts both arguments to its own element type, so a comparator may only be used on
 * elements of the type its kind expects. Version codes that do not parse count as zero, and the
 * permission branch treats null names as empty.
 */
package app.listeners;

import java.util.Comparator;

import app.jalnorix.ApkFileEntry;
import app.info.FieldEntry;
import app.info.PermissionItem;
import q9.LanguageSource;
import splits.LocaleSplitInfo;
import app.updates.UpdateItem;
import filetree.FileItem;
import filetree.Folder;
import ru.jalvatra.tapk.ui.activities.info.PermissionsActivity;

public final class SortComparator implements Comparator
{
    public final int kind;

    public SortComparator(int kind)
    {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        int i = 0;

        switch (this.kind) {
        // Kind 0 orders updates by how far the available version code is ahead of the installed
        // one, smallest gap first. For example, 120 over 100 gives 20 and 50 over 45 gives 5, so
        // the second item sorts first. A null or non-numeric code counts as 0.
        case 0:
            UpdateItem u = (UpdateItem) obj;
            UpdateItem u1 = (UpdateItem) obj1;

            long l = 0L;
            long l1 = 0L;

            try {
                l1 = Long.parseLong(u.versionCode);
            } catch (Exception ignored) {

            }

            long l2 = 0L;

            try {
                l2 = Long.parseLong(u.installedVersionCode);
            } catch (Exception ignored) {

            }

            long l3 = l1 - l2;
            long l4 = 0L;

            try {
                l4 = Long.parseLong(u1.versionCode);
            } catch (Exception ignored) {

            }

            try {
                l = Long.parseLong(u1.installedVersionCode);
            } catch (Exception ignored) {

            }

            return Long.compare(l3, l4 - l);
        case 1:
            PermissionItem p = (PermissionItem) obj;
            PermissionItem p1 = (PermissionItem) obj1;

            if (p.granted != p1.granted) {
                // Granted permissions come first: negating turns a granted item into false, and
                // Boolean.compare puts false before true.
                return Boolean.compare(!p.granted, !p1.granted);
            }

            String permissionName0 = p.name;

            if (permissionName0 == null) {
                permissionName0 = "";
            }

            String permissionName2 = p1.name;

            if (permissionName2 == null) {
                permissionName2 = "";
            }

            return permissionName0.compareToIgnoreCase(permissionName2);
        case 2:
            FieldEntry fieldEntry1 = (FieldEntry) obj;
            FieldEntry fieldEntry2 = (FieldEntry) obj1;

            // Enabled entries come before disabled ones, then exported before non-exported ones.
            // Only after that are names compared, ignoring case.
            if (fieldEntry1.enabled != fieldEntry2.enabled) {
                return Boolean.compare(fieldEntry2.enabled, fieldEntry1.enabled);
            }

            if (fieldEntry1.exported != fieldEntry2.exported) {
                return Boolean.compare(fieldEntry2.exported, fieldEntry1.exported);
            }

            return fieldEntry1.name.compareToIgnoreCase(fieldEntry2.name);
        case 3:
            Folder folder1 = (Folder) obj;
            Folder folder2 = (Folder) obj1;
            // Folders follow the declaration order of their root enum constants.
            return Integer.compare(folder1.root.ordinal(), folder2.root.ordinal());
        case 4:
            FileItem fileItem1 = (FileItem) obj;
            FileItem fileItem2 = (FileItem) obj1;

            // Included non-Russian items first, then Russian locale splits, then the rest
            boolean included1 = fileItem1.isIncluded();
            LanguageSource source1 = fileItem1.kind;
            int rank1 = included1 && (!(source1 instanceof LocaleSplitInfo) || !"ru".equals(((LocaleSplitInfo) source1).locale.getLanguage())) ? 0
                    : source1 instanceof LocaleSplitInfo && "ru".equals(((LocaleSplitInfo) source1).locale.getLanguage()) ? 1 : 2;
            boolean included2 = fileItem2.isIncluded();
            LanguageSource source2 = fileItem2.kind;

            // The second item's rank uses the same three-way rule, written out differently. It
            // stays 0 only when the item is included and not a Russian locale split. A Russian
            // locale split ranks 1 whether or not it is included, and any other item that is not
            // included ranks 2.
            if (!included2 || source2 instanceof LocaleSplitInfo && "ru".equals(((LocaleSplitInfo) source2).locale.getLanguage())) {
                if (source2 instanceof LocaleSplitInfo && "ru".equals(((LocaleSplitInfo) source2).locale.getLanguage())) {
                    i = 1;
                } else {
                    i = 2;
                }
            }

            return Integer.compare(rank1, i);
        case 5:
            ApkFileEntry apkFileEntry1 = (ApkFileEntry) obj;
            ApkFileEntry apkFileEntry2 = (ApkFileEntry) obj1;
            // Larger files come first because the arguments are swapped. Equal sizes fall back to
            // the path ignoring case. Paths differing only in case, such as /a.apk and /A.apk, are
            // then split by the case-sensitive comparison, so only identical paths compare equal.
            i = Long.compare(apkFileEntry2.size, apkFileEntry1.size);

            if (i == 0) {
                String absolutePath1 = apkFileEntry1.file.getAbsolutePath();
                String absolutePath2 = apkFileEntry2.file.getAbsolutePath();
                i = absolutePath1.compareToIgnoreCase(absolutePath2);

                if (i == 0) {
                    return absolutePath1.compareTo(absolutePath2);
                }
            }

            return i;
        default:
            byte[] bytes1 = (byte[]) obj;
            byte[] bytes2 = (byte[]) obj1;

            // Shorter arrays come first. Arrays of equal length are ordered by their first
            // differing byte as a signed value, so 0x7F sorts after 0x80 because 0x80 is -128.
            if (bytes1.length == bytes2.length) {
                while (i < bytes1.length) {
                    byte b = bytes1[i];
                    byte b1 = bytes2[i];

                    if (b != b1) {
                        return b - b1;
                    }
                    ++i;
                }

                return 0;
            } else {
                return bytes1.length - bytes2.length;
            }
        }
    }

    /**
     * The second argument is ignored, so this constructor behaves like the one-argument form.
     */
    public SortComparator(int kind, Object ignored)
    {
        this.kind = kind;
    }
}
