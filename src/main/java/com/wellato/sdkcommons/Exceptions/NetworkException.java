package com.wellato.sdkcommons.Exceptions;

/**
 * A failed network call: the SDK's error code (2030-2036), its domain and the cause.
 */
public class NetworkException extends Exception {
    private final int errorCode;
    private final String domain;

    public NetworkException(int errorCode, String domain, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDomain() {
        return domain;
    }
}
