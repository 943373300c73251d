/*
 * Builds URL-style parameter text from a map, checks request options and query values, and wraps
 * failures in NetworkException with code 2030. It also hands results to an optional network
 * callback and formats multipart boundary lines. Every method is static and keeps no state; only
 * generateRandomUUID is synchronized.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

public class KNYNetworkHelper {

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order. Only String
     * values are URL-encoded as UTF-8; keys are appended as given, and other values go through
     * String.valueOf, so a null value becomes "null". For example {"q": "a b", "n": 5} in that
     * order gives "q=a+b&n=5".
     */
    public static String getEncodedStringFromDictionary(Map<String, Object> params) throws NetworkException {
        StringBuilder paramsBuilder = new StringBuilder("");
        Set<Entry<String, Object>> entrySet = params.entrySet();
        for (Entry<String, Object> entry : entrySet) {
            try {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    paramsBuilder.append(key)
                            .append('=')
                            .append(URLEncoder.encode(value.toString(), "UTF-8"));
                } else {
                    paramsBuilder.append(key)
                            .append('=')
                            .append(String.valueOf(value));
                }
            } catch (UnsupportedEncodingException e) {
                KNYLoggerUtility.getSharedInstance().logWarning("Error while encoding params. So we are ignoring the  params with name: " + entry.getKey());
                KNYLoggerUtility.getSharedInstance().logDebug("value: " + entry.getValue());
                throw new NetworkException(2030, "SDKCommonsDomain", "Error while encoding string from dictionary.", null);
            }
            // Each pair is followed by '&', so the last one is stripped below; an empty map leaves
            // the builder empty and returns "".
            paramsBuilder.append('&');
        }

        int length = paramsBuilder.length();
        if ((length > 0)) {
            paramsBuilder.delete(length - 1, length);
        }
        return paramsBuilder.toString();
    }

    public synchronized static String generateRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static void validateOptions(Map options) throws NetworkException {
        // Passes when the key is absent; a present value that is not a Boolean, including null,
        // makes the check throw.
        if(options.containsKey("skipMessageIntegrity") &&
                !(options.get("skipMessageIntegrity") instanceof Boolean)
        ) {
            KNYLoggerUtility.getSharedInstance().logError(
                    "Integrity flag 'enableIntegrity' should be a valid Boolean data type."
            );
            throw new NetworkException(2030, "SDKCommonsDomain",
                    "Integrity flag 'enableIntegrity' should be a valid Boolean data type.", null
            );
        }
    }

    /**
     * Passes both the response map and the exception to the callback as received, so the callback
     * must check which one is set; with no callback the result is only logged.
     */
    public static void checkAndInvokeNetworkCallback(INetworkCallback callback, HashMap responseMap, NetworkException exception) {
        if(callback != null){
            callback.onNetworkResponseReceived(responseMap, exception);
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning("Callback not provided.");
        }
    }

    public static NetworkException convertToNetworkException(Exception e){
        // The original exception is kept as the cause, and its message, which may be null, becomes
        // the message.
        return new NetworkException(2030, "SDKCommonsDomain", e.getMessage(), e);
    }

    public static boolean validateQueryParams(Map<String, String> queryParams) {
        // Stops at the first value that fails KNYCommonUtility.isValidString; an empty map returns
        // true.
        for (String key : queryParams.keySet()) {
            if(!KNYCommonUtility.isValidString(queryParams.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delimiter placed before each multipart part, encoded with the platform default charset:
     * boundary "abc" yields CRLF, "--abc", CRLF.
     */
    public static byte[] getFormattedDataForBoundaryCondition(String boundary) {
        return String.format("\r\n--%s\r\n", boundary).getBytes();
    }

    /**
     * Closing delimiter after the last part: boundary "abc" gives CRLF then "--abc--", with no
     * line break after it.
     */
    public static byte[] getFormattedDataForBoundaryConditionForBodyEnding(String boundary) {
        return String.format("\r\n--%s--", boundary).getBytes();
    }

}
