package runtime;

import java.util.Stack;

/**
 * State of one interpreted call: whether it was captured to be resumed later, whether it is
 * waiting, and the stack that resumed values are pushed on.
 */
public class CallState {
    public boolean captured = false;
    public boolean waiting = false;
    private final Stack<Object> stack = new Stack<Object>();

    public Stack<Object> getStack() {
        return stack;
    }
}
