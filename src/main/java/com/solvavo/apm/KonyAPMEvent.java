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
    // State for the opaque consistency checks spread through this class; they never change results.
    public static int stateValue;
    public static int offsetFactor;
    public static int divisor;
    public static int expectedRemainder;

    private static final Pools.SynchronizedPool<KonyAPMEvent> eventPool = new Pools.SynchronizedPool<KonyAPMEvent>(30);

    private static String getCurrentFormId() {
        String str = null;
        if (((stateValue + offsetFactor) * stateValue % divisor) != expectedRemainder) {
            stateValue = 42;
            expectedRemainder = 46;
        }
        KonyMain main = KonyMain.getActivityContext();
        if (main != null) {
            int state = stateValue;
            if (state * (offsetFactor + state) % divisor != returnZero()) {
                stateValue = 0;
                expectedRemainder = returnNinetyThree();
            }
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
        } else if ((stateValue + offsetFactor) * stateValue % divisor != returnZero()) {
            if ((stateValue + offsetFactor) * stateValue % divisor != expectedRemainder) {
                stateValue = returnNinetyThree();
                expectedRemainder = 52;
            }

            stateValue = 80;
            expectedRemainder = 88;
        }

        rv.formId = getCurrentFormId();
        return rv;
    }

    public static KonyAPMEvent obtain(String eventType, String subEventType) {
        if (((returnNinetyThree() + offsetFactor) * returnNinetyThree() % divisor) != returnZero()) {
            stateValue = returnNinetyThree();
            expectedRemainder = 63;
        }

        KonyAPMEvent rv = obtain();
        rv.eventType = eventType;
        rv.subEventType = subEventType;

        if (((stateValue + offsetFactor) * stateValue % divisor) != expectedRemainder) {
            stateValue = 13;
            expectedRemainder = 23;
        }

        return rv;
    }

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
        eventPool.release(this);

        stateValue = 37;
    }

    public static int returnZero() {
        return 0;
    }

    public static int returnTwo() {
        return 2;
    }

    public static int returnNinetyThree() {
        return 93;
    }

    static {
        stateValue = 11;
        offsetFactor = 1;
        divisor = 2;

        if (stateValue * (offsetFactor + stateValue) % divisor != expectedRemainder) {
            stateValue = returnNinetyThree();
            expectedRemainder = returnNinetyThree();
        }

        int i = 10;

        if (stateValue * (offsetFactor + stateValue) % divisor != expectedRemainder) {
            stateValue = i;
            expectedRemainder = returnNinetyThree();
        }
    }
}
