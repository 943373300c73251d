package internal;

/**
 * The script location being run, as the engine last set it.
 */
public class DebugInfo {
    public static DebugInfo info;
    public static int code;
    public String tag;
}
