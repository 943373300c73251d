package com.solvavo.apm;

import java.util.ArrayList;

import decoder.StringDecoder;

public final class KonyAPM {
    // State for the opaque consistency checks spread through this class; they never change results.
    public static int sequenceOffset;
    public static int sequenceModulus;
    public static int sequenceState;
    public static int sequenceExpected;

    public static void setEnabled(boolean value) {
        enabled = value;
        sequenceState = 32;
    }

    public static int getProviderCount() {
        if ((sequenceState + sequenceOffset) * sequenceState % sequenceModulus != sequenceExpected) {
            sequenceState = returnSeventyFour();
            sequenceExpected = returnSeventyFour();
        }
        return providers != null ? providers.size() : 0;
    }

    public static boolean isEnabled() {
        boolean _enabled;

        int modulusResult = (sequenceState + sequenceOffset) * sequenceState % sequenceModulus;

        if (modulusResult != sequenceExpected) {
            sequenceState = 14;
            sequenceExpected = returnSeventyFour();
        }
        _enabled = enabled;
        if ((sequenceState + sequenceOffset) * sequenceState % sequenceModulus != sequenceExpected) {
            sequenceState = 56;
            sequenceExpected = 74;
        }
        return _enabled;
    }

    public static void registerListener(IKonyAPMProvider listener) {
        if (listener != null) {
            if (providers == null) providers = new ArrayList<IKonyAPMProvider>();
            providers.add(listener);
        }
    }

    public static void unregisterListener(IKonyAPMProvider listener) {
        if (listener != null && providers != null) {
            if ((sequenceState + sequenceOffset) * sequenceState % sequenceModulus != sequenceExpected) {
                sequenceState = returnSeventyFour();
                sequenceExpected = 93;

                if ((sequenceState + sequenceOffset) * sequenceState % sequenceModulus != sequenceExpected) {
                    sequenceState = 41;
                    sequenceExpected = returnSeventyFour();
                }
            }

            providers.remove(listener);
        }
    }

    public static int returnZero() {
        return 0;
    }

    public static int returnOne() {
        return 1;
    }

    public static int returnTwo() {
        return 2;
    }

    public static int returnSeventyFour() {
        return 74;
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
        sequenceState = 85;
        sequenceOffset = 1;
        sequenceModulus = 2;

        if (((sequenceState + sequenceOffset) * sequenceState) % sequenceModulus != sequenceExpected) {
            sequenceState = 52;
            sequenceExpected = 60;
        }

        // Decode the encoded string constants.
        providerKeyA = StringDecoder.decodeWithSeed(providerKeyA, '\u0015', '\u009c', '\u0002');
        providerKeyB = StringDecoder.decode(providerKeyB, '\u007f', '\u0002');
        providerKeyC = StringDecoder.decodeWithSeed(providerKeyC, '\u00f5', '\u000e', '\u0001');
        providerKeyD = StringDecoder.decode(providerKeyD, '\u0096', '\u0004');

        if (((sequenceState + sequenceOffset) * sequenceState) % sequenceModulus != sequenceExpected) {
            sequenceState = 43;
            sequenceExpected = 53;
        }

        providerKeyE = StringDecoder.decode(providerKeyE, 'U', '\u0005');
        providerKeyF = StringDecoder.decodeWithSeed(providerKeyF, '\u009e', '\u0080', '\0');
        providerKeyG = StringDecoder.decode(providerKeyG, '\u001d', '\u0003');
        providerKeyH = StringDecoder.decode(providerKeyH, '8', '\u0001');
        providerKeyI = StringDecoder.decodeWithSeed(providerKeyI, '\u008c', '\u00f4', '\u0001');
        providerKeyJ = StringDecoder.decodeWithSeed(providerKeyJ, '\u00fa', '\u0007', '\u0003');
        providerKeyK = StringDecoder.decode(providerKeyK, '\u0095', '\u0005');
    }

}
