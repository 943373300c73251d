/*
 * Declares what a metrics reporter offers: choosing whether events are sent instantly or buffered,
 * recording typed events, errors and handled exceptions, tagging them with a session, user and
 * flow tag, and flushing or inspecting the buffer. EventConfigType and EventType each keep a fixed
 * string per constant that toString returns in place of the constant name.
 */
package com.wellato.sdk.services.metrics;

import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Interface for various types of Metrics Auto/Manual reporting
 */
public interface MetricsService {
    /**
     * Whether events are reported instantly or buffered
     */
    public static enum EventConfigType {
        CONF_TYPE_INSTANT("INSTANT"),
        CONF_TYPE_BUFFER("BUFFER");

        /**
         * Returned by toString, so CONF_TYPE_BUFFER prints as "BUFFER" rather than its constant
         * name.
         */
        private String stringVal;

        EventConfigType(String toString) {
            stringVal = toString;
        }

        public String toString() {
            return stringVal;
        }
    }

    /**
     * Types of events that can be reported
     */
    public static enum EventType {
        EVENT_TYPE_FORM_ENTRY("FormEntry", 0),
        EVENT_TYPE_FORM_EXIT("FormExit", 1),
        EVENT_TYPE_TOUCH("Touch", 2),
        EVENT_TYPE_SERVICE_REQUEST("ServiceRequest", 3),
        EVENT_TYPE_SERVICE_RESPONSE("ServiceResponse", 4),
        EVENT_TYPE_GESTURE("Gesture", 5),
        EVENT_TYPE_ORIENTATION("Orientation", 6),
        EVENT_TYPE_ERROR("Error", 7),
        EVENT_TYPE_EXCEPTION("Exception", 8),
        EVENT_TYPE_CRASH("Crash", 9),
        EVENT_TYPE_CUSTOM("Custom", 10),
        EVENT_TYPE_APPTRANSITION("AppTransition", 11),
        EVENT_TYPE_APPLOAD("AppLoad", 12),
        EVENT_TYPE_COMPONENT("Component", 13);

        private String stringValue;
        /**
         * Numeric code given per constant, running 0 for EVENT_TYPE_FORM_ENTRY to 13 for
         * EVENT_TYPE_COMPONENT in declaration order, so it matches ordinal().
         */
        private int intValue;

        EventType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        public String toString() {
            // For example, EVENT_TYPE_APPLOAD yields "AppLoad".
            return stringValue;
        }
    }

    /**
     * Flushes the buffered events
     */
    void flushEvents();

    /**
     * Records an error event
     * @throws KonyException
     */
    void reportError(String errorCode, String errorMessage, String additionalDetails, String appName) throws KonyException;

    /**
     * Records a handled exception event
     * @throws KonyException
     */
    void reportHandledException(String excName, String excMessage, String stacktrace, String appName) throws KonyException;

    void sendCustomMetrics(String customData, Object obj);

    /**
     * Records an event of the given type
     * @throws KonyException
     */
    void sendEvent(EventType type, String name, String label, String data, String trasactionid, String type1) throws KonyException;

    void setEventConfig(MetricsService.EventConfigType eventConfigType, int thresholdUpdateToServer, int time) throws KonyException;

    void setSessionId(String sessionId);

    void setUserId(String telephoneNumber);

    /**
     * Sets the tag that getFlowTag returns until clearFlowTag is called.
     */
    void setFlowTag(String ftag) throws KonyException;

    void clearFlowTag();

    String getFlowTag();

    /**
     * Each buffered event is held as one Hashtable, in a Vector.
     */
    Vector<Hashtable> getEventsInBuffer();
}
