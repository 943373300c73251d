package support;

import java.io.Closeable;

/**
 * Closes a resource, ignoring a null one and any error in closing.
 */
public final class ResourceCloser {
    public static void close(Closeable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Exception ignored) {
        }
    }
}
