package com.wellato.sdkcommons.Network.NetworkCore;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP response: status, message, headers, and the body read or the stream handed on.
 */
public class KNYHttpResponse {
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public void setBody(byte[] body) {
        values.put("body", body);
    }

    public void setResponseStream(InputStream responseStream) {
        values.put("responseStream", responseStream);
    }

    public void setHeaders(Map<String, List<String>> headers) {
        values.put("headers", headers);
    }

    public void setStatusCode(int statusCode) {
        values.put("statusCode", statusCode);
    }

    public void setStatusMsg(String statusMsg) {
        values.put("statusMsg", statusMsg);
    }

    /** The response as the map handed to INetworkCallback. */
    HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(values);
    }
}
