package runtime;

import java.io.Serializable;

/**
 * A value a function closes over.
 */
public class Slot implements Serializable {
    public Object value;
}
