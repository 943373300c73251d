package runtime;

/**
 * What the interpreter knows of a compiled function: the frame size its invocation needs.
 */
public class DebugInfo {
    public int frameSize;

    public DebugInfo(int frameSize) {
        this.frameSize = frameSize;
    }
}
