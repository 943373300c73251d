/*
 * Keeps a shared pool of reusable event records. `obtain` takes a pooled or new instance and
 * stamps it with the current form, and the overloads then fill in its type fields. `recycle`
 * clears every field and returns the instance to the pool, so callers must not touch an event
 * after recycling it.
 */
package com.solvavo.apm;

import android.support.v4.util.Pools;

import com.solvavo.android.KonyMain;

public class KonyAPMEvent {

    public String eventType;
    public String subEventType;
    public String formId;
    public String widgetId;
    public String flowTag;
    public String metaData;
    public Object target;

    /**
     * Holds at most 30 idle events; a release when the pool is already full simply drops that
     * instance.
     */
    private static final Pools.SynchronizedPool<KonyAPMEvent> eventPool = new Pools.SynchronizedPool<KonyAPMEvent>(30);

    private static String getCurrentFormId() {
        String str = null;
        KonyMain main = KonyMain.getActivityContext();
        if (main != null) {
            str = main.getCurrentFormId();
        }
        return str;
    }

    private KonyAPMEvent() {
    }

    public static KonyAPMEvent obtain() {
        KonyAPMEvent rv = eventPool.acquire();

        if (rv == null) {
            rv = new KonyAPMEvent();
        }

        // Set on every obtain because `recycle` nulls it; stays null when there is no activity
        // context.
        rv.formId = getCurrentFormId();
        return rv;
    }

    public static KonyAPMEvent obtain(String eventType, String subEventType) {
        KonyAPMEvent rv = obtain();
        rv.eventType = eventType;
        rv.subEventType = subEventType;
        return rv;
    }

    /**
     * Unlike the two-argument overload, this one takes the widget id first, followed by the type
     * and subtype.
     */
    public static KonyAPMEvent obtain(String widgetId, String type, String subType) {
        KonyAPMEvent rv = obtain();

        rv.widgetId = widgetId;
        rv.eventType = type;
        rv.subEventType = subType;
        return rv;
    }

    public void recycle() {
        eventType = null;
        subEventType = null;
        formId = null;
        widgetId = null;
        flowTag = null;
        metaData = null;
        target = null;
        // Fields are cleared before release so that idle pooled events keep no references to
        // targets or strings.
        eventPool.release(this);
    }
}
