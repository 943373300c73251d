package runtime;

import com.solvavo.vm.Function;

/**
 * A thread running script code; function is the one it runs now.
 */
public class ScriptThread extends Thread {
    public Function function;

    public ScriptThread(Runnable target) {
        super(target);
    }
}
