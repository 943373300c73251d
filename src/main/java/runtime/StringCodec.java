package runtime;

/**
 * The app's hidden-string decoder. It decodes nothing: it hands back the text it is given.
 */
public final class StringCodec {
    public static String decode(String text, char key, char seed, char mode) {
        return text;
    }
}
