/*
 * Holds the parts of one HTTP request, fixed at construction; the getters return the stored
 * objects themselves, so the headers map and body array are shared with whoever built the request.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import java.net.URL;
import java.util.Map;

/**
 * One HTTP request: URL, method, headers and an optional body.
 */
public class KNYHttpRequest {
    private final URL url;
    private final String method;
    private final Map<String, String> headers;
    private final byte[] body;

    public KNYHttpRequest(URL url, String method, Map<String, String> headers, byte[] body) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }

    public URL getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
