package runtime;

import com.solvavo.vm.Function;

/**
 * One activation of an interpreted function: its value slots, the position it has reached, and
 * the function it runs.
 */
public class Invocation {
    public Object[] values = new Object[0];
    public int position = 0;
    public Function function;

    public void setSize(int size) {
        values = new Object[size];
    }
}
