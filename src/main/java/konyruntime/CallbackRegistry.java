package konyruntime;

import com.solvavo.vm.Function;

/**
 * The script callback that React Native results are handed to; the script side registers it.
 */
public final class CallbackRegistry {
    public static Function konyCallback;
}
