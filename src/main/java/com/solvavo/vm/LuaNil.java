package com.solvavo.vm;

/**
 * The script nil value; scripts pass nil.nil for an absent argument.
 */
public final class LuaNil {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }
}
