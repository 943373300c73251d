/*
 * Stand-in for the Kochava attribution SDK, whose servers can't be reached here: it sends
 * nothing and logs each configuration and event it is handed (tag "Kochava").
 */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final String TAG = "Kochava";

    public static void configure(Configuration configuration) {
        Log.i(TAG, "configure appGuid=" + configuration.appGuid + " logLevel=" + configuration.logLevel);
    }

    public static void sendEvent(Event event) {
        Log.i(TAG, "sendEvent " + event.name + " " + event.fields);
    }

    public static class Configuration {
        private String appGuid;
        private int logLevel;

        /**
         * The context argument is ignored here, unlike the Kochava SDK, whose configuration keeps
         * it so the tracker can start.
         */
        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static class Event {
        private final String name;
        private final Map<String, Object> fields = new TreeMap<String, Object>();

        /** A standard event, by its numeric type. */
        public Event(int standardType) {
            name = "standard:" + standardType;
        }

        /** A custom event, by its name. */
        public Event(String customName) {
            name = "custom:" + customName;
        }

        private Event put(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        public Event addCustom(String key, String value) {
            return put(key, value);
        }

        public Event setAction(String value) {
            return put("action", value);
        }

        public Event setDate(String value) {
            return put("date", value);
        }

        public Event setDate(Date value) {
            return put("date", value.getTime());
        }

        public Event setDescription(String value) {
            return put("description", value);
        }

        public Event setDestination(String value) {
            return put("destination", value);
        }

        public Event setOrderId(String value) {
            return put("order_id", value);
        }

        public Event setOrigin(String value) {
            return put("origin", value);
        }

        public Event setPrice(double value) {
            return put("price", value);
        }

        public Event setQuantity(double value) {
            return put("quantity", value);
        }

        public Event setRegistrationMethod(String value) {
            return put("registration_method", value);
        }

        public Event setSearchTerm(String value) {
            return put("search_term", value);
        }

        public Event setSuccess(String value) {
            return put("success", value);
        }

        public Event setUserId(String value) {
            return put("user_id", value);
        }

        public Event setUserName(String value) {
            return put("user_name", value);
        }
    }
}
