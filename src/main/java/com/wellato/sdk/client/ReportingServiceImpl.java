/*
 * Collects app analytics (session starts, custom metric groups and buffered events, including
 * reported errors and handled exceptions) and sends each kind as an asynchronous form-encoded POST
 * to a URL taken from KonySettings.reportConfiguration. Most shared state lives outside this
 * object: MetricsUtility holds the event buffer, the count of stored events and the session id,
 * and the storage manager holds the last access time, the offline session count and the user id.
 * This instance keeps only the flush thresholds and the default flow tag. All event entry points
 * pass through one private sendEvent, which validates, appends to the buffer and flushes on every
 * multiple of the auto-flush count. The constructor refuses to run until reportConfiguration has
 * been set up.
 */
package com.wellato.sdk.client;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.metrics.MetricsService;
import com.wellato.sdk.services.reporting.ReportingService;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the metrics and the reporting interfaces, so several methods exist twice under
 * old and new names. The deprecated forms only delegate to the current ones.
 */
class ReportingServiceImpl implements MetricsService, ReportingService {

    private static String TAG;

    static {
        TAG = "ReportingServiceImpl";
    }

    /**
     * Defaults allow a flush every 15 buffered events and accept at most 1000 events across the
     * buffer and storage together. The setEventConfig(int, int) method changes both values.
     */
    private int eventBufferAutoFlushCount = 15;
    private int eventBufferMaxCount = 1000;
    private String confType = "BUFFER";
    /**
     * Default flow tag copied into events whose own flowTag argument is null. An empty string is
     * stored as is and still written into the event.
     */
    private String flowTag = "";

    /**
     * JSON keys used for each buffered event entry. They are assigned once in the constructor and
     * never change.
     */
    private final String KEY_EVENT_TYPE;
    private final String KEY_EVENT_SUB_TYPE;
    private final String KEY_FORM_ID;
    private final String KEY_WIDGET_ID;
    private final String KEY_FLOW_TAG;
    private final String KEY_SESSION_TAG;
    private final String KEY_TIMESTAMP_TAG;
    private final String KEY_METADATA;

    public ReportingServiceImpl() throws KonyException {
        KEY_EVENT_TYPE = "evttype";
        KEY_EVENT_SUB_TYPE = "evtSubType";
        KEY_FORM_ID = "formID";
        KEY_WIDGET_ID = "widgetID";
        KEY_FLOW_TAG = "flowTag";
        KEY_SESSION_TAG = "SID";
        KEY_TIMESTAMP_TAG = "ts";
        KEY_METADATA = "metaData";

        // Without reportConfiguration, every later post would read its URL from null. The
        // constructor therefore fails fast, with the stored init exception if there is one, or a
        // generic message otherwise.
        if (KonySettings.reportConfiguration == null) {
            if (KonySettings.currentException == null) {
                throw new KonyException("Call Init First");
            } else {
                throw new KonyException(KonySettings.currentException);
            }
        }
    }

    /**
     * Decides whether a new session starts and, if so, posts session info. A session is new on
     * launch, when no last access time is stored, or when the stored time is 30 minutes old or
     * more. Otherwise the existing session continues and nothing is posted.
     */
    public void captureSessionInfo(boolean newLaunch) {
        boolean isNewSession = true;

        if (newLaunch) {
            // The foreground/background listener is added only when the application status has no
            // listeners at all, so repeated launches do not register it twice.
            if (KonyClient.applicationStatus != null
                    && KonyClient.applicationStatus.listeners.size() == 0) {
                KonyClient.applicationStatus.addListener(myListener);
            }

            // On a fresh launch the last-access record is cleared before the stored time is read
            // below.
            MetricsUtility.clearLastAccess();
        }

        // Worked example: last access 1,000,000 ms and now 2,500,000 ms gives a difference of
        // 1,500,000, which is below 1,800,000 (30 minutes). The session continues unless newLaunch
        // is true. A difference of 1,800,000 or more starts a new one.
        if (KonyClient.getStorageManager().getItem("konyLastAccessTime") != null) {
            Date nowDate = new Date();

            Long lastAccessTime = (Long) KonyClient.getStorageManager()
                    .getItem("konyLastAccessTime");
            // adding the grace period of 30 minutes
            // create new session if diff is more than 30 min or if its
            // already new launch
            if (!((nowDate.getTime() - lastAccessTime) < 1800000) || newLaunch) {
                // The stale timestamp is dropped so the new session starts without it.
                KonyClient.getStorageManager().removeItem("konyLastAccessTime");
            } else {
                isNewSession = false;
            }
        }

        // If posting fails here, the exception is only logged, so capturing the session never
        // throws to the caller.
        if (isNewSession) {
            try {
                postSessionInfoInBackground();
            } catch (KonyException ke) {
                KonyLogger.printStackTrace(ke);
            }
        }
    }

    /**
     * Builds and fires the session POST to the "sessionurl" entry. The reply arrives on the
     * callback, not on the calling thread.
     */
    private void postSessionInfoInBackground() throws KonyException {

        String sessionURL = KonySettings.reportConfiguration.get("sessionurl");
        KonyRestClient2 mRestClient = new KonyRestClient2(sessionURL,
                "POST",
                "application/x-www-form-urlencoded",
                new ServiceCallback() {
                    // A successful post clears the offline access data and resets the offline
                    // session counter.
                    public void onSuccess(JSONObject responseParam) {
                        KonyLogger.d("TAG", "" + responseParam);
                        KonyClient.getStorageManager().removeItem(
                                "konyOfflineAccessData");
                        KonyClient.getStorageManager().removeItem(
                                "konyOfflineSessionsCount");

                    }

                    // Each failed session post adds one to a stored counter, starting at 1 when
                    // none exists. From 50 onward every failure logs a limit message, but the
                    // counter keeps growing and nothing else stops.
                    public void onFailure(JSONObject errorParam, int statusCode) {
                        KonyLogger.d("TAG", "" + errorParam);
                        Integer offlineCountObject = null;
                        int count = 0;
                        if (KonyClient.getStorageManager().getItem(
                                "konyOfflineSessionsCount") != null) {
                            offlineCountObject = (Integer) KonyClient
                                    .getStorageManager().getItem(
                                            "konyOfflineSessionsCount");
                            count = offlineCountObject;
                            count++;
                        } else {
                            count = 1;
                        }

                        KonyClient.getStorageManager().storeItem(
                                "konyOfflineSessionsCount", count);
                        if (count >= 50) {
                            KonyLogger.d(TAG, "Maximum Offline Sessions Exceeded");
                        }
                    }
                });

        mRestClient.setHeaders(1, null);

        // The body has a single "konyreportingparams" field. Session posts pass 1 to
        // addSessionParams, custom reports 2 and event flushes 4.
        Hashtable bodyParams = addSessionParams(1);
        mRestClient.setBodyParameters(bodyParams);

        mRestClient.executeAsync();
    }

    /**
     * Accepts only JSONArray, JSONObject, Vector or Hashtable data with a non-null group id.
     * Anything else is logged and ignored without an exception.
     */
    public void sendCustomMetrics(String groupId, Object reportData) {
        if (groupId == null
                || reportData == null
                || (!(reportData instanceof JSONArray || reportData instanceof JSONObject
                || reportData instanceof Vector || reportData instanceof Hashtable))) {
            KonyLogger.d(TAG, "Invalid Parameters to Kony.metric.sendCustomMetrics");
            return;
        }

        // A group id of exactly 250 characters is accepted, and 251 or more is rejected with a log
        // message only.
        if (groupId.length() > 250) {
            KonyLogger.d(TAG, "groupId exceed the limit of 250 chars");
            return;
        } else {
            // Group id and data are placed in static MetricsUtility state before the post is
            // built, so a second call before the first finishes overwrites them.
            MetricsUtility.setGroupId(groupId);
            MetricsUtility.setMetrics(reportData);
            try {
                this.postCustomReportInBackground();
            } catch (KonyException ke) {
                KonyLogger.printStackTrace(ke);
            }
        }
    }

    private void postCustomReportInBackground() throws KonyException {

        // Custom reports and event flushes both post to the "customurl" entry. Only the number
        // passed to addSessionParams differs.
        String reportingURL = KonySettings.reportConfiguration.get("customurl");
        KonyRestClient2 mRestClient = new KonyRestClient2(reportingURL,
                "POST",
                "application/x-www-form-urlencoded",
                new ServiceCallback() {
                    // On success the stored custom report data is removed. On failure it is left
                    // in place and only logged.
                    public void onSuccess(JSONObject responseParam) {
                        KonyLogger.d("TAG", "" + responseParam);
                        KonyClient.getStorageManager().removeItem(
                                "konyCustomReportData");

                    }

                    public void onFailure(JSONObject errorParam, int statusCode) {
                        KonyLogger.d("TAG", "" + errorParam);

                    }
                });

        mRestClient.setHeaders(1, null);

        Hashtable bodyParams = addSessionParams(2);
        mRestClient.setBodyParameters(bodyParams);

        mRestClient.executeAsync();
    }

    /**
     * Removes the stored user id only if one is present.
     */
    protected void removeUserId() {

        if (KonyClient.getStorageManager().getItem("konyUserID") != null) {
            KonyClient.getStorageManager().removeItem("konyUserID");
        }
    }

    public void setUserId(String userId) {

        if (userId == null) {
            KonyLogger.d(TAG, "Invalid Parameters to setUserId()");
            return;
        }

        // User ids of up to 100 characters are stored. Null or longer values are logged and
        // dropped, leaving any earlier id in place.
        if (userId.length() > 100) {
            KonyLogger.d(TAG, "userId exceed the limit of 100 chars");
            return;
        } else {
            KonyClient.getStorageManager().storeItem("konyUserID", userId);
        }
    }

    /**
     * Wraps the device info for the given metrics type as a string under the only body key the
     * posts send.
     */
    private Hashtable addSessionParams(int metricsType) {
        Hashtable nameValuePairList = new Hashtable();

        nameValuePairList.put("konyreportingparams", MetricsUtility.getDeviceInfo(metricsType)
                .toString());


        return nameValuePairList;
    }


    /**
     * The confType value is only null-checked and logged. Buffer behaviour depends solely on the
     * two counts.
     */
    @Deprecated
    public void setEventConfig(ReportingService.EventConfigType confType, int eventBufferAutoFlushCount,
                               int eventBufferMaxCount) throws KonyException {
        if (confType == null) {
            throw new KonyException("Provide a proper confType. It should be either INSTANT or BUFFER", "KNY2005E");
        }

        KonyLogger.d(TAG, "setEventConfig(ConfType: " + confType.toString() + ", eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");

        setEventConfig(eventBufferAutoFlushCount, eventBufferMaxCount);
    }

    @Override
    public void setEventConfig(MetricsService.EventConfigType confType, int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyException {
        if (confType == null) {
            throw new KonyException("Provide a proper confType. It should be either INSTANT or BUFFER", "KNY2005E");
        }

        KonyLogger.d(TAG, "setEventConfig(ConfType: " + confType.toString() + ", eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");

        setEventConfig(eventBufferAutoFlushCount, eventBufferMaxCount);
    }

    /**
     * Checks are made in order, and the first failing one throws. Example: (20, 10) passes the
     * first two checks and fails because 20 > 10, while (10, 10) is accepted. Nothing is changed
     * unless all checks pass.
     */
    public void setEventConfig(int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyException {
        KonyLogger.d(TAG, "setEventConfig(eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");

        if (eventBufferAutoFlushCount <= 0) {
            throw new KonyException("Value of eventBufferAutoFlushCount can not be less than  or equals to zero", "KNY2005E");
        } else if (eventBufferMaxCount <= 0) {
            throw new KonyException("Value of eventBufferMaxCount value can not be less than or equals to zero", "KNY2005E");
        } else if (eventBufferAutoFlushCount > eventBufferMaxCount) {
            throw new KonyException("Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value", "KNY2005E");
        }

        this.eventBufferAutoFlushCount = eventBufferAutoFlushCount;
        this.eventBufferMaxCount = eventBufferMaxCount;
    }

    @Deprecated
    public void setEventFlowTag(String flowTag) throws KonyException {
        setFlowTag(flowTag);
    }

    /**
     * Null is allowed and stored, and sendEvent then writes no flow tag when the caller also
     * passes none. Exactly 256 characters is accepted.
     */
    public void setFlowTag(String flowTag) throws KonyException {
        KonyLogger.d(TAG, "setEventFlowTag(flowTag: " + flowTag + ") called");

        if (flowTag != null && flowTag.length() > 256) {
            throw new KonyException("flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars", "KNY2005E");
        }

        this.flowTag = flowTag;
    }

    @Override
    public String getFlowTag() {
        return flowTag;
    }

    @Deprecated
    public String getEventFlowTag() {
        return getFlowTag();
    }

    @Override
    public void clearFlowTag() {
        // Clearing sets the empty string, not null, so later events still carry an empty flowTag
        // entry.
        flowTag = "";
    }

    @Deprecated
    public void clearEventFlowTag() {
        clearFlowTag();
    }

    /**
     * Builds a metadata JSON from the code, message and selected fields of errorDetails, then
     * sends it as an error event. Flow tag, form id and widget id come from errorDetails, not from
     * the arguments.
     */
    @Override
    public void reportError(String errorcode, String errorType, String errorMessage, String errorDetails) throws KonyException {
        JSONObject metaDataJSON = new JSONObject();

        String currFlowTag = null;
        String currWidgetId = null;
        String currFormId = null;

        try {
            if (errorcode != null)
                metaDataJSON.put("errcode", errorcode);
            if (errorMessage != null)
                metaDataJSON.put("errmsg", errorMessage);

            // errorDetails must be a JSON object string. Keys that are missing or null are
            // skipped.
            if (errorDetails != null) {
                JSONObject errorDetailsJSON = new JSONObject(errorDetails);

                if (!errorDetailsJSON.isNull("errfile"))
                    metaDataJSON.put("errfile", errorDetailsJSON.getString("errfile"));
                if (!errorDetailsJSON.isNull("errmethod"))
                    metaDataJSON.put("errmethod", errorDetailsJSON.getString("errmethod"));
                if (!errorDetailsJSON.isNull("errline"))
                    metaDataJSON.put("errline", errorDetailsJSON.getString("errline"));
                if (!errorDetailsJSON.isNull("errstacktrace"))
                    metaDataJSON.put("errstacktrace", errorDetailsJSON.getString("errstacktrace"));

                if (!errorDetailsJSON.isNull("flowTag"))
                    currFlowTag = errorDetailsJSON.getString("flowTag");
                if (!errorDetailsJSON.isNull("formID"))
                    currFormId = errorDetailsJSON.getString("formID");
                if (!errorDetailsJSON.isNull("widgetID"))
                    currWidgetId = errorDetailsJSON.getString("widgetID");
            }
        } catch (JSONException e) {
            KonyLogger.d("TAGException occured while converting ErrorDetails to A JSON");
            KonyLogger.printStackTrace(e);
        } catch (Exception e) {
            KonyLogger.d("TAGException occured while reporting error");
            KonyLogger.printStackTrace(e);
        }

        // errorType becomes the event subtype. A null currFlowTag makes sendEvent fall back to the
        // instance flow tag.
        this.sendEvent(MetricsService.EventType.EVENT_TYPE_ERROR, errorType, currFormId, currWidgetId, currFlowTag, metaDataJSON.toString());
    }

    @Override
    public void reportHandledException(String exceptionCode, String exceptionType, String exceptionMessage, String exceptionDetails) throws KonyException {
        JSONObject metaDataJSON = new JSONObject();

        String currFlowTag = null;
        String currWidgetId = null;
        String currFormId = null;

        try {
            if (exceptionCode != null)
                metaDataJSON.put("exceptioncode", exceptionCode);
            if (exceptionMessage != null)
                metaDataJSON.put("exceptionmsg", exceptionMessage);

            if (exceptionDetails != null) {
                JSONObject exceptionDetailsJSON = new JSONObject(exceptionDetails);

                if (!exceptionDetailsJSON.isNull("exceptionfile"))
                    metaDataJSON.put("exceptionfile", exceptionDetailsJSON.getString("exceptionfile"));
                if (!exceptionDetailsJSON.isNull("exceptionmethod"))
                    metaDataJSON.put("exceptionmethod", exceptionDetailsJSON.getString("exceptionmethod"));
                if (!exceptionDetailsJSON.isNull("exceptionline"))
                    metaDataJSON.put("exceptionline", exceptionDetailsJSON.getString("exceptionline"));
                if (!exceptionDetailsJSON.isNull("exceptionstacktrace"))
                    metaDataJSON.put("exceptionstacktrace", exceptionDetailsJSON.getString("exceptionstacktrace"));

                if (!exceptionDetailsJSON.isNull("flowTag"))
                    currFlowTag = exceptionDetailsJSON.getString("flowTag");
                if (!exceptionDetailsJSON.isNull("formID"))
                    currFormId = exceptionDetailsJSON.getString("formID");
                if (!exceptionDetailsJSON.isNull("widgetID"))
                    currWidgetId = exceptionDetailsJSON.getString("widgetID");
            }
        } catch (JSONException e) {
            KonyLogger.d("TAGException Occured while converting Exception Details to A JSON");
            KonyLogger.printStackTrace(e);
        } catch (Exception e) {
            KonyLogger.d("TAGException occured while reporting exception");
            KonyLogger.printStackTrace(e);
        }

        this.sendEvent(MetricsService.EventType.EVENT_TYPE_EXCEPTION, exceptionType, currFormId, currWidgetId, currFlowTag, metaDataJSON.toString());
    }

    @Deprecated
    public void reportEvents(ReportingService.EventType eventType, String eventSubType, String formID, String widgetID, String flowTag) throws KonyException {
        // Routes the deprecated enum through the shared string-based sendEvent, passing no
        // metadata.
        this.sendEvent(eventType.toString(), eventSubType, formID, widgetID, flowTag, null);
    }

    public void sendEvent(MetricsService.EventType eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyException {
        this.sendEvent(eventType.toString(), eventSubType, formID, widgetID, flowTag, metaData);
    }

    /**
     * Single entry point for all events. It rejects a null type, checks length limits, stamps time
     * and session id, buffers the event and may trigger a flush.
     */
    private void sendEvent(String eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyException {
        if (eventType == null) {
            throw new KonyException("eventType can not be null. Provide a proper eventType", "KNY2005E");
        }

        // Each check throws on the first argument longer than 256 characters, and null passes. No
        // event is buffered once one throws.
        isArgumentValid(eventSubType, "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars");
        isArgumentValid(formID, "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars");
        isArgumentValid(widgetID, "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars");
        isArgumentValid(flowTag, "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars");

        KonyLogger.println(4, "EVENTS", "Events in Storage: " + MetricsUtility.eventsInStorage);

        // Counts stored and in-memory events together against the limit. Example with max 1000:
        // 990 stored plus 9 buffered gives 999, so the event is accepted, while 990 plus 10 is
        // rejected and only logged.
        if (MetricsUtility.eventsInStorage + MetricsUtility.eventBuffer.size() < eventBufferMaxCount) {
            Hashtable<String, String> eventData = new Hashtable<String, String>();

            boolean invalidJson = false;

            try {
                eventData.put(KEY_TIMESTAMP_TAG, MetricsUtility.getCurrentDateTime());
                eventData.put(KEY_SESSION_TAG, MetricsUtility.getSID());
                eventData.put(KEY_EVENT_TYPE, eventType);

                if (eventSubType != null)
                    eventData.put(KEY_EVENT_SUB_TYPE, eventSubType);

                if (formID != null)
                    eventData.put(KEY_FORM_ID, formID);

                if (widgetID != null)
                    eventData.put(KEY_WIDGET_ID, widgetID);

                // An explicit flowTag wins. Otherwise the instance flow tag is used, and it may be
                // an empty string.
                if (flowTag != null) {
                    eventData.put(KEY_FLOW_TAG, flowTag);
                } else if (this.flowTag != null) {
                    eventData.put(KEY_FLOW_TAG, this.flowTag);
                }

                if (metaData != null)
                    eventData.put(KEY_METADATA, metaData);

                JSONObject eventJSON = null;

                // Building the JSON only checks the collected data. The Hashtable itself, not the
                // JSON, is what enters the buffer.
                try {
                    eventJSON = new JSONObject(eventData);
                } catch (NullPointerException nex) {
                    invalidJson = true;
                    KonyLogger.printStackTrace(nex);
                }

                if (eventJSON == null) {
                    KonyLogger.d(TAG, "Invalid eventJSON.");
                    invalidJson = true;
                } else {
                    MetricsUtility.eventBuffer.addElement(eventData);
                }
            } catch (Exception e) {
                KonyLogger.printStackTrace(e);
            }

            // The exception is thrown only after the outer try, so other failures in that block
            // are logged and not rethrown.
            if (invalidJson) {
                throw new KonyException("Invalid json string for events data");
            }

            KonyLogger.println(4, "EVENTS", "EventData posted by user: " + eventData.toString());

            KonyLogger.println(4, "EVENTS", "Events in Buffer After call: " + MetricsUtility.eventBuffer.size());

            // Example with the default of 15: buffer sizes 15, 30 and 45 trigger a flush and sizes
            // in between do not. The flush is asynchronous, so the buffer may grow further before
            // the reply clears it.
            if (MetricsUtility.eventBuffer.size() % eventBufferAutoFlushCount == 0) {
                this.flushEventsInBackground();
            }
        } else {
            // Events over the limit are dropped with an error log and no exception.
            KonyLogger.e(TAG, "Event buffer size has exceeded the provided maxBufferSize limit");
        }
    }

    /**
     * Public manual flush. Errors while starting the post are logged, not thrown.
     */
    public void flushEvents() {
        try {
            flushEventsInBackground();
        } catch (KonyException ke) {
            KonyLogger.printStackTrace(ke);
        }
    }

    private void flushEventsInBackground() throws KonyException {
        String reportingURL = KonySettings.reportConfiguration.get("customurl");
        KonyRestClient2 mRestClient = new KonyRestClient2(reportingURL,
                "POST",
                "application/x-www-form-urlencoded",
                new ServiceCallback() {
                    // Success empties the buffer through cleanAllEventBuffer. Failure moves
                    // buffered events to storage, where they count toward the max limit checked in
                    // sendEvent.
                    public void onSuccess(JSONObject responseParam) {
                        KonyLogger.d(TAG, "Inside Success Responce" + responseParam);
                        MetricsUtility.cleanAllEventBuffer();
                    }

                    public void onFailure(JSONObject errorParam, int statusCode) {
                        KonyLogger.d(TAG, "Status:" + statusCode + " :::: errorResponse: " + errorParam);
                        MetricsUtility.sendEventsToStorage();
                    }
                });

        mRestClient.setHeaders(1, null);

        mRestClient.setBodyParameters(addSessionParams(4));

        mRestClient.executeAsync();
    }

    /**
     * Either throws or returns true, so the return value carries no information and callers ignore
     * it.
     */
    private boolean isArgumentValid(String argument, String errorMessage) throws KonyException {
        if (argument != null && argument.length() > 256) {
            throw new KonyException(errorMessage, "KNY2005E");
        }

        return true;
    }

    /**
     * Returns stored events first, then the in-memory buffer in order. The vector from storage is
     * reused and added to, not copied.
     */
    public Vector<Hashtable> getEventsInBuffer() {
        Vector<Hashtable> allEvents = new Vector<Hashtable>();

        if (MetricsUtility.eventsInStorage > 0)
            allEvents = MetricsUtility.getEventsFromStorage();

        for (int i = 0; i < MetricsUtility.eventBuffer.size(); i++) {
            allEvents.add(MetricsUtility.eventBuffer.elementAt(i));
        }

        return allEvents;
    }

    /**
     * Overwrites the static session id shared with MetricsUtility, which sendEvent reads for each
     * new event.
     */
    public void setSessionId(String sessionID) {
        MetricsUtility.sessionId = sessionID;
    }

    /**
     * Foreground re-runs session capture as a non-launch, so a return within 30 minutes keeps the
     * session. Background records the time used for that check.
     */
    ApplicationStatus.Listener myListener = new ApplicationStatus.Listener() {
        public void onBecameForeground() {
            KonyLogger.d(TAG, "inForeground");
            captureSessionInfo(false);
        }

        public void onBecameBackground() {
            KonyLogger.d(TAG, "inbackground");
            MetricsUtility.captureBackgroundTime();
        }
    };

    /**
     * Deprecated alias that forwards to sendCustomMetrics with the same validation.
     */
    @Deprecated
    public void report(String groupId, Hashtable reportData) {
        this.sendCustomMetrics(groupId, reportData);
    }

}
