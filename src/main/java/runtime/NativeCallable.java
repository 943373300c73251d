package runtime;

/**
 * Java code that a Function runs instead of script code.
 */
public interface NativeCallable {
    Object[] call(Object[] args) throws Exception;
}
