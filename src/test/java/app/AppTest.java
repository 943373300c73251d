package app;

import com.meldenix.JackMobileApp.JIBCertificate;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helpers: the app started as the launcher starts it, script calls made as the engine makes
 * them, and what the engine stand-in was handed.
 */
public final class AppTest {
    public static ActivityController<JIBCertificate> start() {
        return Robolectric.buildActivity(JIBCertificate.class).setup();
    }

    /** Calls a registered library's method by namespace and name, as the script engine does. */
    public static Object[] call(String nameSpace, String method, Object... args) {
        for (Library library : KonyMain.getLibraries()) {
            if (library.getNameSpace().equals(nameSpace)) {
                return library.execute(Arrays.asList(library.getMethods()).indexOf(method), args);
            }
        }
        throw new AssertionError("no library " + nameSpace);
    }

    /** A script callback as the engine hands it over, under the given handle. */
    public static Function callback(long handle) {
        return new Function(handle, "callback", 1);
    }

    /** The callback calls that reached the engine stand-in, in order. */
    public static List<String> engineCalls() {
        return logs("KonyJSVM").stream().filter(m -> m.startsWith("executeJS")).collect(Collectors.toList());
    }

    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
