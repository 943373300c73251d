/*
 * Supplies one shared X509TrustManager whose checks return without throwing, so every certificate
 * chain passes.
 */
package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate, for requests whose options ask to trust all certificates.
 */
public final class KonyAllowAllTrustManager implements X509TrustManager {
    private static final KonyAllowAllTrustManager instance = new KonyAllowAllTrustManager();

    public static KonyAllowAllTrustManager getInstance() {
        return instance;
    }

    /**
     * Returning normally accepts the chain; only an exception would reject it.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array, naming no accepted issuer.
        return new X509Certificate[0];
    }
}
