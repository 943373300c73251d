/*
 * Stand-in for the script interpreter behind interpreted (non-JavaScript) Functions, an engine
 * that is not part of this app. It runs nothing: it logs the function and arguments it is handed
 * and answers no values.
 */
package runtime;

import android.util.Log;

import com.solvavo.vm.Function;

import java.util.Arrays;

public class Dispatcher {
    public static final Object lock = new Object();

    private final CallState state;

    private Dispatcher(CallState state) {
        this.state = state;
    }

    public static Dispatcher getInstance(CallState state) {
        return new Dispatcher(state);
    }

    public Object[] execute(Function function, Invocation invocation, boolean resumed) {
        Log.i("Dispatcher", "interpreter stand-in: function " + function.name + " called with " + Arrays.toString(invocation.values));
        return null;
    }
}
