package konyruntime;

/**
 * The app's hidden-name decoder. It decodes nothing: it hands back the name it is given.
 */
public final class NameResolver {
    public static String resolve(String name, char key, char mode) {
        return name;
    }
}
