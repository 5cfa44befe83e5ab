// Stand-in for androidx.core's internal TextViewCompat.Api24Impl: the platform call it wraps.
package textcompat;

import android.icu.text.DecimalFormatSymbols;

import java.util.Locale;

public final class TextViewApi24 {
    public static DecimalFormatSymbols getDecimalFormatSymbols(Locale locale) {
        return DecimalFormatSymbols.getInstance(locale);
    }
}
