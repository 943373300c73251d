package com.wellato.sdkcommons.CommonUtility;

/**
 * The SDK's common checks.
 */
public final class KNYCommonUtility {
    /** A string that is neither null nor blank. */
    public static boolean isValidString(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
