package com.solvavo.apm;

import java.util.ArrayList;

import decoder.StringDecoder;

public final class KonyAPM {
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static int getProviderCount() {
        return providers != null ? providers.size() : 0;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void registerListener(IKonyAPMProvider listener) {
        if (listener != null) {
            if (providers == null) providers = new ArrayList<IKonyAPMProvider>();
            providers.add(listener);
        }
    }

    public static void unregisterListener(IKonyAPMProvider listener) {
        if (listener != null && providers != null) {
            providers.remove(listener);
        }
    }

    private static boolean enabled = false;
    public static ArrayList<IKonyAPMProvider> providers = null;
    public static String providerKeyA = "";
    public static String providerKeyB = "";
    public static String providerKeyC = "";
    public static String providerKeyD = "";
    public static String providerKeyE = "";
    public static String providerKeyF = "";
    public static String providerKeyG = "";
    public static String providerKeyH = "";
    public static String providerKeyI = "";
    public static String providerKeyJ = "";
    public static String providerKeyK = "";


    static {
        // Decode the encoded string constants.
        providerKeyA = StringDecoder.decodeWithSeed(providerKeyA, '\u0015', '\u009c', '\u0002');
        providerKeyB = StringDecoder.decode(providerKeyB, '\u007f', '\u0002');
        providerKeyC = StringDecoder.decodeWithSeed(providerKeyC, '\u00f5', '\u000e', '\u0001');
        providerKeyD = StringDecoder.decode(providerKeyD, '\u0096', '\u0004');
        providerKeyE = StringDecoder.decode(providerKeyE, 'U', '\u0005');
        providerKeyF = StringDecoder.decodeWithSeed(providerKeyF, '\u009e', '\u0080', '\0');
        providerKeyG = StringDecoder.decode(providerKeyG, '\u001d', '\u0003');
        providerKeyH = StringDecoder.decode(providerKeyH, '8', '\u0001');
        providerKeyI = StringDecoder.decodeWithSeed(providerKeyI, '\u008c', '\u00f4', '\u0001');
        providerKeyJ = StringDecoder.decodeWithSeed(providerKeyJ, '\u00fa', '\u0007', '\u0003');
        providerKeyK = StringDecoder.decode(providerKeyK, '\u0095', '\u0005');
    }

}
