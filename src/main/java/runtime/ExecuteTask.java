package runtime;

import com.solvavo.vmintf.KonyJSVM;

/**
 * Releases a script callback's handle in the engine once its Function is collected.
 */
public class ExecuteTask implements Runnable {
    private final long handle;

    public ExecuteTask(long handle) {
        this.handle = handle;
    }

    @Override
    public void run() {
        KonyJSVM.disposePersistent(handle);
    }
}
