package com.solvavo.libintf;

/**
 * A script-callable library: the script engine finds it by its namespace and calls a method by
 * its index in getMethods().
 */
public interface Library {
    Library[] getClasses();

    Object[] execute(int index, Object[] params);

    String[] getMethods();

    String getNameSpace();
}
