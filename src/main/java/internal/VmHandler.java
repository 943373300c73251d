package internal;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the script engine's thread.
 */
public class VmHandler extends Handler {
    public VmHandler(Looper looper) {
        super(looper);
    }

    public boolean isActive() {
        return getLooper().getThread().isAlive();
    }
}
