/*
 * Carries one request's inputs, fixed at construction, and its outcome fields, which are the only
 * mutable state. KNYHttpServiceHandler hands this object to the connection call, then reads the
 * response and the exception from it for the callback.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.Map;

/**
 * What one request needs (the request, its callback, options such as streamResponse, the
 * timeout, whether to trust all certificates and whether to run through a service) and, once
 * done, its response or exception.
 */
public class KNYHttpServiceParameters {
    private final KNYHttpRequest request;
    private final INetworkCallback callback;
    /**
     * A raw Map, so option keys and value types are not checked here.
     */
    private final Map options;
    private final int connectionTimeout;
    private final boolean trustAllCertificates;
    private final boolean runInBackground;
    /**
     * Null until set; the handler turns a null response into a null response map.
     */
    private KNYHttpResponse response;
    /**
     * Null unless set; it is handed to the callback alongside the response map.
     */
    private NetworkException exception;

    public KNYHttpServiceParameters(KNYHttpRequest request, INetworkCallback callback, Map options,
                                    int connectionTimeout, boolean trustAllCertificates, boolean runInBackground) {
        this.request = request;
        this.callback = callback;
        this.options = options;
        this.connectionTimeout = connectionTimeout;
        this.trustAllCertificates = trustAllCertificates;
        this.runInBackground = runInBackground;
    }

    public KNYHttpRequest getRequest() {
        return request;
    }

    public INetworkCallback getCallback() {
        return callback;
    }

    public Map getOptions() {
        return options;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public boolean canTrustAllCertificates() {
        return trustAllCertificates;
    }

    public boolean isRunInBackground() {
        return runInBackground;
    }

    public KNYHttpResponse getResponse() {
        return response;
    }

    /**
     * Overwrites any earlier response; nothing here clears the exception, so both can be set at
     * once.
     */
    public void setResponse(KNYHttpResponse response) {
        this.response = response;
    }

    public NetworkException getException() {
        return exception;
    }

    public void setException(NetworkException exception) {
        this.exception = exception;
    }
}
