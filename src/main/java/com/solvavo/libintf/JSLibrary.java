package com.solvavo.libintf;

/**
 * Base of the app's FFI libraries that the JavaScript engine calls; each one overrides the four
 * Library methods.
 */
public abstract class JSLibrary implements Library {
}
