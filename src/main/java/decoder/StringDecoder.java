package decoder;

/**
 * The app's hidden-string decoder. It decodes nothing: each form hands back the text it is given.
 */
public final class StringDecoder {
    public static String decode(String text, char key, char mode) {
        return text;
    }

    public static String decodeWithSeed(String text, char key, char seed, char mode) {
        return text;
    }
}
