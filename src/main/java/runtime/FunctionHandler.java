package runtime;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the thread a script function belongs to; its target is that thread.
 */
public class FunctionHandler extends Handler {
    public FunctionHandler(Looper looper) {
        super(looper);
    }

    public Thread getTarget() {
        return getLooper().getThread();
    }

    public boolean isAlive() {
        return getTarget().isAlive();
    }
}
