package internal;

/**
 * The app's hidden-string decoder. It decodes nothing: each form hands back the text it is given.
 */
public final class StringDecoder {
    public static String decode(String text, char key, char mode) {
        return text;
    }

    public static String decodeExtended(String text, char key, char seed, char mode) {
        return text;
    }
}
