package com.wellato.cms.client;

/**
 * This class provides the current version information of the KonyCMS.
 */
public class KonyCMSVersion {
    /**
     * Fixed values returned unchanged by the getters below, so editing one changes the SDK type,
     * version or platform that callers report.
     */
    private static final String KONY_SDK_TYPE = "android-native";
    private static final String KONY_SDK_VERSION = "8.4.28";
    private static final String KONY_PLATFORM_TYPE = "android";

    /**
     * Get the SDK type.
     *
     * @return Sdk Type
     */
    public static String getSdkType() {
        return KONY_SDK_TYPE;
    }

    /**
     * Get the SDK version.
     *
     * @return Sdk Version
     */
    public static String getSdkVersion() {
        return KONY_SDK_VERSION;
    }

    /**
     * Get the platform type.
     *
     * @return Platform Type
     */
    public static String getPlatformType() {
        return KONY_PLATFORM_TYPE;
    }
}
