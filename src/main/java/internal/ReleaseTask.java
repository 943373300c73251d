package internal;

import runtime.ExecuteTask;

/**
 * Releases a script object's handle in the engine once its Java holder is collected, as
 * ExecuteTask does for a callback's handle.
 */
public class ReleaseTask extends ExecuteTask {
    public ReleaseTask(long handle) {
        super(handle);
    }
}
