package internal;

/**
 * The app's hidden-string decoder. It decodes nothing: each form hands back the text it is given.
 */
public final class StringCipher {
    public static String decode(String text, char key, char mode) {
        return text;
    }

    public static String decodeWithShift(String text, char key, char shift, char mode) {
        return text;
    }
}
