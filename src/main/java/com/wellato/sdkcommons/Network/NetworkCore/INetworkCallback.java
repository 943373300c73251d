package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;

/**
 * Receives a request's result: the response (statusCode, statusMsg, headers and body or
 * responseStream) or, where the request failed, the exception.
 */
public interface INetworkCallback {
    void onNetworkResponseReceived(HashMap responseMap, NetworkException exception);
}
