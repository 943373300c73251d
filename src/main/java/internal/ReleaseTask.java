package internal;

import com.solvavo.vmintf.KonyJSVM;

/**
 * Releases a script object's handle in the engine once its Java holder is collected.
 */
public class ReleaseTask implements Runnable {
    private final long handle;

    public ReleaseTask(long handle) {
        this.handle = handle;
    }

    @Override
    public void run() {
        KonyJSVM.disposePersistent(handle);
    }
}
