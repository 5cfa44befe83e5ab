/*
 * Wraps a non-empty shortcut id and, on API 29 and up, a platform LocusId built from it; equality
 * and hashing rest on the id alone.
 */
package compat;

import android.content.LocusId;
import android.os.Build;
import android.text.TextUtils;

public final class LocusIdHolder {
    public final String shortcutId;
    public final LocusId locusId;

    /**
     * Null or empty ids throw, so shortcutId is never null after construction.
     */
    public LocusIdHolder(String id) {
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id cannot be empty");
        }
        this.shortcutId = id;
        if (Build.VERSION.SDK_INT >= 29) {
            this.locusId = CompatHelper.newLocusId(id);
        } else {
            // Below API 29 no LocusId exists, so callers must handle a null locusId.
            this.locusId = null;
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        String str = ((LocusIdHolder) obj).shortcutId;
        String str2 = this.shortcutId;
        return str2 == null ? str == null : str2.equals(str);
    }

    public final int hashCode() {
        int i;
        String str = this.shortcutId;
        if (str == null) {
            i = 0;
        } else {
            i = str.hashCode();
        }
        // Equals 31 * 1 plus the id's hash, consistent with equals comparing only shortcutId.
        return i + 31;
    }

    public final String toString() {
        // Prints only the id's length, never the id itself.
        return "LocusIdCompat[" + (this.shortcutId.length() + "_chars") + "]";
    }
}
