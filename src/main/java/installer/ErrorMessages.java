package installer;

import android.content.Context;

import errors.ExceptionFactory;

/**
 * Turns a raw installer failure text into the app's own message for it.
 */
public final class ErrorMessages {
    /** The localized message of the first known failure named in raw, or null. */
    public static String resolve(Context context, String raw) {
        if (raw == null) return null;
        for (int kind = 1; kind <= ExceptionFactory.COUNT; kind++) {
            if (raw.contains(ExceptionFactory.getPattern(kind))) {
                return context.getString(ExceptionFactory.getMessageRes(kind));
            }
        }
        return null;
    }
}
