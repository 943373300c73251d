package llllll.internal;

/**
 * The app's hidden-string decoder. It decodes nothing: it hands back the text it is given.
 */
public final class StringDecoder {
    public static String decode(String text, char key, char mode) {
        return text;
    }
}
