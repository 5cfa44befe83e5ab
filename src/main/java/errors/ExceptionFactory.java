/*
 * Maps installer failure codes to kinds and kinds to message strings. A kind is a 1-based index
 * into PATTERNS: getPattern gives the code text to search a raw failure for, and getMessageRes
 * picks the message for that kind. Callers loop over kinds 1..COUNT, so both methods expect a
 * value in that range; 0 or anything above COUNT makes the array access throw.
 */
package errors;

import ru.jalvatra.tapk.R;

/**
 * The failure codes that pm and the Package Installer print, kinds 1..COUNT, each with the
 * message shown for it.
 */
public final class ExceptionFactory {
    /**
     * Order matters to a caller that tests kinds from 1 upward and stops at the first code found
     * in a text: when a text names several codes, the earlier entry wins.
     */
    private static final String[] PATTERNS = {
            "INSTALL_FAILED_ALREADY_EXISTS", "INSTALL_FAILED_INVALID_APK", "INSTALL_FAILED_INVALID_URI",
            "INSTALL_FAILED_INSUFFICIENT_STORAGE", "INSTALL_FAILED_DUPLICATE_PACKAGE", "INSTALL_FAILED_NO_SHARED_USER",
            "INSTALL_FAILED_UPDATE_INCOMPATIBLE", "INSTALL_FAILED_SHARED_USER_INCOMPATIBLE",
            "INSTALL_FAILED_MISSING_SHARED_LIBRARY", "INSTALL_FAILED_REPLACE_COULDNT_DELETE", "INSTALL_FAILED_DEXOPT",
            "INSTALL_FAILED_OLDER_SDK", "INSTALL_FAILED_CONFLICTING_PROVIDER", "INSTALL_FAILED_NEWER_SDK",
            "INSTALL_FAILED_TEST_ONLY", "INSTALL_FAILED_CPU_ABI_INCOMPATIBLE", "INSTALL_FAILED_MISSING_FEATURE",
            "INSTALL_FAILED_CONTAINER_ERROR", "INSTALL_FAILED_INVALID_INSTALL_LOCATION", "INSTALL_FAILED_MEDIA_UNAVAILABLE",
            "INSTALL_FAILED_VERIFICATION_TIMEOUT", "INSTALL_FAILED_VERIFICATION_FAILURE", "INSTALL_FAILED_PACKAGE_CHANGED",
            "INSTALL_FAILED_UID_CHANGED", "INSTALL_FAILED_VERSION_DOWNGRADE", "INSTALL_FAILED_PERMISSION_MODEL_DOWNGRADE",
            "INSTALL_FAILED_SANDBOX_VERSION_DOWNGRADE", "INSTALL_FAILED_MISSING_SPLIT", "INSTALL_FAILED_DEPRECATED_SDK_VERSION",
            "INSTALL_PARSE_FAILED_NOT_APK", "INSTALL_PARSE_FAILED_BAD_MANIFEST", "INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION",
            "INSTALL_PARSE_FAILED_NO_CERTIFICATES", "INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES",
            "INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING", "INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME",
            "INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID", "INSTALL_PARSE_FAILED_MANIFEST_MALFORMED",
            "INSTALL_PARSE_FAILED_MANIFEST_EMPTY", "INSTALL_FAILED_INTERNAL_ERROR", "INSTALL_FAILED_USER_RESTRICTED",
            "INSTALL_FAILED_DUPLICATE_PERMISSION", "INSTALL_FAILED_NO_MATCHING_ABIS", "INSTALL_FAILED_ABORTED",
            "INSTALL_FAILED_INSTANT_APP_INVALID", "INSTALL_FAILED_BAD_DEX_METADATA", "INSTALL_FAILED_BAD_SIGNATURE",
            "INSTALL_FAILED_WRONG_INSTALLED_VERSION", "INSTALL_FAILED_PROCESS_NOT_DEFINED", "INSTALL_FAILED_SESSION_INVALID"};
    public static final int COUNT = PATTERNS.length;

    public static String getPattern(int kind) {
        return PATTERNS[kind - 1];
    }

    public static int getMessageRes(int kind) {
        String pattern = PATTERNS[kind - 1];
        // The checks run top to bottom and the first hit decides, so the fixed kinds come before
        // the substring tests: kind 4 is INSUFFICIENT_STORAGE, 20 MEDIA_UNAVAILABLE and 44
        // ABORTED.
        if (kind == 4 || kind == 20) return R.string.installer_error_storage;
        if (kind == 44) return R.string.installer_error_aborted;
        if (pattern.contains("DOWNGRADE")) return R.string.installer_error_downgrade;
        if (pattern.contains("SDK")) return R.string.installer_error_sdk;
        // Kind 33, NO_CERTIFICATES, lands here as a conflict although it also contains PARSE,
        // because this test runs first. Kinds 7 and 8, the update and shared-user INCOMPATIBLE
        // codes, are matched by number because no substring tested here fits them.
        if (pattern.contains("CERTIFICATE") || pattern.contains("SIGNATURE") || kind == 7 || kind == 8) return R.string.installer_error_conflict;
        if (pattern.contains("ABI") || pattern.contains("FEATURE") || pattern.contains("LIBRARY")) return R.string.installer_error_incompatible;
        // Kind 2, INVALID_APK, matches on APK. A code that meets none of the tests, such as
        // INSTANT_APP_INVALID, gets the generic message.
        if (pattern.contains("PARSE") || pattern.contains("APK") || pattern.contains("SPLIT")) return R.string.installer_error_bad_apks;
        return R.string.installer_error_generic;
    }
}
