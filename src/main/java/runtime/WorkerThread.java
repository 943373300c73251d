package runtime;

import android.util.Log;

/**
 * A script worker's thread; an exception raised by a callback run on it is reported here.
 */
public class WorkerThread extends Thread {
    public WorkerThread(Runnable target) {
        super(target);
    }

    public void reportException(Exception e) {
        Log.e("WorkerThread", "Exception in worker " + getName(), e);
    }
}
