/*
 * Performs one blocking HTTP or HTTPS request described by a KNYHttpServiceParameters object and
 * writes the outcome back into it. invokeHttpConnection checks connectivity, configures and opens
 * the connection and writes any body. It then either reads the whole response into memory or hands
 * back the open response stream, as the "streamResponse" option selects. Failures are caught and
 * turned into a NetworkException with a code from 2030 to 2036, which is stored on the parameters
 * next to the response rather than thrown.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.solvavo.api.net.KonyAllowAllTrustManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;

class KNYHttpConnectionUtil {

    /**
     * Reads "streamResponse" by its string form, so Boolean true and the text "TRUE" both turn
     * streaming on, while any other value, a missing key or null options give false. A null value
     * fails in toString, is logged and also gives false.
     */
    private static boolean isStreaming(KNYHttpServiceParameters serviceParams) {
        Map options = serviceParams.getOptions();
        boolean isStreaming = false;
        if (options != null
                && options.containsKey("streamResponse")) {
            try {
                isStreaming = Boolean.parseBoolean(
                        options.get("streamResponse").toString()
                );
            } catch (Exception e) {
                KNYLoggerUtility.getSharedInstance().logInfo("Exception in parsing streamResponse value : "
                        + Log.getStackTraceString(e)
                );
            }
        }
        return isStreaming;
    }

    public static void invokeHttpConnection(Context context, KNYHttpServiceParameters parameters) {
        KNYHttpRequest request = parameters.getRequest();
        URL urlObj = request.getUrl();
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active; in that case no request is
        // made, only the 2036 exception is set, and no response is stored.
        if (networkInfo != null && networkInfo.isConnected()) {

            // These locals keep their defaults when a step fails, so the response built below has
            // status 0 and null fields for whatever was not reached.
            HttpURLConnection httpConn = null;
            InputStream responseStream = null;
            byte[] body = null;
            Map<String, List<String>> headers = null;
            NetworkException exception = null;
            int statusCode = 0;
            String statusMsg = null;
            try {
                httpConn = (HttpURLConnection) urlObj.openConnection();
                // TLS setup must happen before connect; plain http URLs skip it.
                if (httpConn instanceof HttpsURLConnection) {
                    configureHttpsConnection((HttpsURLConnection) httpConn, parameters);
                }
                // The same timeout value is used for connecting and for each read.
                httpConn.setConnectTimeout(parameters.getConnectionTimeout());
                httpConn.setReadTimeout(parameters.getConnectionTimeout());
                httpConn.setRequestMethod(request.getMethod().toString());
                setRequestHeaders(httpConn, request.getHeaders());
                httpConn.setDoInput(true);
                // Added after the caller's headers with addRequestProperty, so a caller-supplied
                // Cache-Control gets no-cache as an extra value rather than being replaced.
                httpConn.addRequestProperty("Cache-Control", "no-cache");
                httpConn.setUseCaches(false);

                byte[] postData = request.getBody();
                // Output mode and the fixed length must be set before connect; fixed-length mode
                // sends an exact Content-Length without buffering the whole body.
                if (postData != null) {
                    httpConn.setDoOutput(true);
                    httpConn.setFixedLengthStreamingMode(postData.length);
                }

                httpConn.connect();

                // The body is written only after connect; the response code call below then
                // completes the exchange.
                if (postData != null) {
                    writeRequestBody(httpConn, postData);
                }

                statusCode = httpConn.getResponseCode();
                statusMsg = httpConn.getResponseMessage();

                headers = httpConn.getHeaderFields();

                // In streaming mode the stream stays open and goes into the response for the
                // caller to read and close; otherwise the body is read fully and its stream closed
                // here.
                if(isStreaming(parameters)) {
                    responseStream = getResponseStream(httpConn);
                } else {
                    body = readResponseBody(httpConn);
                }
            } catch (ConnectException e) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                exception = new NetworkException(2034,
                        "SDKCommonsDomain",
                        String.format("%s: %s", "Unable to connect to host", urlObj),
                        e
                );
            } catch (UnknownHostException e) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                exception = new NetworkException(2035,
                        "SDKCommonsDomain",
                        String.format("%s: %s", "Host is not found", urlObj),
                        e
                );

            } catch (ConnectTimeoutException e) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to Connection timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                exception = new NetworkException(2031,
                        "SDKCommonsDomain",
                        String.format("%s: %s", "Network call failed due to connection timeout",
                                "Exception while making a network connection to " + urlObj + " With Connection timeout issue"),
                        e
                );
            } catch (SocketTimeoutException e) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to socket timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                exception = new NetworkException(2032,
                        "SDKCommonsDomain",
                        String.format("%s: %s", "Network call failed due to socket connection timeout",
                                e.getMessage()),
                        e
                );
            } catch (GeneralSecurityException e) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed while making secure connection");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                exception = new NetworkException(2033,
                        "SDKCommonsDomain",
                        String.format("%s: %s", "Network call failed due to security related issues",
                                urlObj),
                        e
                );
            } catch (IOException e) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                exception = new NetworkException(2030,
                        "SDKCommonsDomain",
                        String.format("%s: %s", "Network call failed due to IO related issues " + e.getMessage(),
                                "Exception while making a network connection to ") + " " + urlObj,
                        e
                );
            }

            // Built after failures too, so every attempt made while connected stores both a
            // response and a possibly null exception.
            KNYHttpResponse response = new KNYHttpResponse();
            response.setBody(body);
            response.setResponseStream(responseStream);
            response.setHeaders(headers);
            response.setStatusCode(statusCode);
            response.setStatusMsg(statusMsg);

            parameters.setResponse(response);
            parameters.setException(exception);
        } else {
            parameters.setException(new NetworkException(
                    2036,
                    "SDKCommonsDomain",
                    "No active internet connectivity found", null
            ));
        }
    }

    /**
     * Closing the BufferedOutputStream flushes it, so the finally block is what sends a body
     * smaller than its 8192-byte buffer. A failed close is only logged, while a failed write still
     * throws to the caller.
     */
    private static void writeRequestBody(HttpURLConnection connection, byte... postData) throws IOException {
        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(connection.getOutputStream());
            output.write(postData);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ioe));
                }
            }
        }
    }

    private static void configureHttpsConnection(HttpsURLConnection httpsConn, KNYHttpServiceParameters parameters) throws NoSuchAlgorithmException, KeyManagementException {
        if (parameters.canTrustAllCertificates()) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{KonyAllowAllTrustManager.getInstance()}, null);
            httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     * A null or empty map adds nothing; addRequestProperty appends to a key already present
     * instead of replacing it.
     */
    private static void setRequestHeaders(HttpURLConnection httpConn, Map<String, String> requestHeaders) {
        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            Set<String> headerKeys = requestHeaders.keySet();
            for (String key : headerKeys) {
                httpConn.addRequestProperty(key, requestHeaders.get(key));
            }
        }
    }

    /**
     * getResponseCode returns the code already fetched by invokeHttpConnection, so this repeat
     * call does no new network work.
     */
    private static InputStream getResponseStream(HttpURLConnection httpConn) throws IOException {
        int statusCode = httpConn.getResponseCode();
        InputStream responseStream = null;
        // Codes 400 to 599 come from the error stream, which can be null when the server sent no
        // body; any other code uses getInputStream.
        if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST && statusCode < 600)
            responseStream = httpConn.getErrorStream(); // for 4xx,5xx error codes
        else {
            responseStream = httpConn.getInputStream();
        }
        return responseStream;
    }

    /**
     * Reads in 1024-byte chunks. A known Content-Length fills an array of exactly that size, while
     * -1 (length unknown, as with chunked replies) gathers the chunks in a ByteArrayOutputStream.
     * A length of 0, or a null error stream, returns null rather than an empty array.
     */
    private static byte[] readResponseBody(HttpURLConnection httpConn) throws IOException {
        byte[] body = null;
        BufferedInputStream input = null;
        try {
            int bytesToRead = 1024;  // Max size of a buffer from socket to read 1024 bytes(= 1kB) at a time
            byte buffer[] = new byte[bytesToRead];

            int contentLength = httpConn.getContentLength();    //  Content Length To Be read from Socket

            InputStream responseStream = getResponseStream(httpConn);
            if (responseStream == null) return body;  // an error status with no body
            input = new BufferedInputStream(responseStream);

            int numBytesRead;

            if (contentLength > 0) {     //  Content length is known
                body = new byte[contentLength];   //  Declare final buffer with exact content length to be read

                int pos = 0;
                // A read may return fewer than 1024 bytes, so pos tracks where the next chunk
                // goes: for 2500 bytes, reads of 1024, 1024 and 452 land at offsets 0, 1024 and
                // 2048.
                while ((numBytesRead = input.read(buffer)) != -1) {
                    System.arraycopy(buffer, 0, body, pos, numBytesRead);
                    pos += numBytesRead;
                }
            }

            if (contentLength < 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((numBytesRead = input.read(buffer)) != -1) {
                    bos.write(buffer, 0, numBytesRead);
                }
                body = bos.toByteArray();
            }

        } finally {
            // A failed close is only logged, so the body already read is still returned.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignore) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ignore));
                }
            }
        }

        return body;
    }

}
