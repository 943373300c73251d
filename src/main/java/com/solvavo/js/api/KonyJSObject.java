package com.solvavo.js.api;

/**
 * A Java handle on an object that lives in the JavaScript engine.
 */
public class KonyJSObject {
    private final long jsObject;

    public KonyJSObject(long jsObject) {
        this.jsObject = jsObject;
    }

    public long getJSObject() {
        return jsObject;
    }
}
