package com.wellato.sdk.common;

/**
 * The SDK's checked exception, thrown by the metrics service's reporting calls.
 */
public class KonyException extends Exception {
    public KonyException(String message) {
        super(message);
    }
}
