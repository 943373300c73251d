/*
 * Checks that the React Native bridge module hands a request id and a bridge map to the script
 * callback held in CallbackRegistry. MapOf serves a Java map through ReadableMap, typing each
 * value as the bridge would, so the test can see how the module converts it. A nested map is
 * expected to become a nested table, and a null entry is expected to be dropped. Engine calls are
 * read only after the main looper is idled. A null id or an unset callback is expected to produce
 * log lines and no engine call.
 */
package com.solvavo.reactNative.bridge;

import static app.AppTest.callback;
import static app.AppTest.engineCalls;
import static app.AppTest.logs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import app.AppTest;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import konyruntime.CallbackRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KonyReactNativeModuleTest {
    private KonyReactNativeModule module;

    @Before
    public void createModule() {
        // The module is built on a context that wraps a freshly started launcher activity.
        module = new KonyReactNativeModule(new ReactApplicationContext(AppTest.start().get()));
    }

    @Test
    public void invokeKonyCallbackRunsTheRegisteredCallbackWithTheConvertedTable() {
        // CallbackRegistry.konyCallback is static, so each test sets it before invoking the
        // module.
        CallbackRegistry.konyCallback = callback(21);
        Map<String, Object> nested = new LinkedHashMap<String, Object>();
        nested.put("qty", 2.0);
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("item", "combo");
        values.put("ok", true);
        // MapOf types this entry as Null, and the expected table leaves the key out.
        values.put("none", null);
        values.put("order", nested);

        module.invokeKonyCallback("req-1", new MapOf(values));
        // This runs anything the module queued on the main looper before the engine calls are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Each table prints as [] followed by its entries in insertion order, and the quantity
        // stays the double 2.0.
        assertEquals(Arrays.asList("executeJS function 21 callback 0 args [req-1] [[]{item=combo, ok=true, order=[]{qty=2.0}}]"), engineCalls());
    }

    @Test
    public void nullIdOrNoRegisteredCallbackOnlyLogs() {
        CallbackRegistry.konyCallback = callback(22);
        module.invokeKonyCallback(null, new MapOf(new LinkedHashMap<String, Object>()));
        CallbackRegistry.konyCallback = null;
        module.invokeKonyCallback("req-2", new MapOf(new LinkedHashMap<String, Object>()));
        shadowOf(Looper.getMainLooper()).idle();

        // Neither call reached the engine. The log shows each call's entry line followed by the
        // reason it stopped.
        assertEquals(Arrays.asList(), engineCalls());
        assertEquals(Arrays.asList("invokeKonyCallback() is called", "id parameter is null",
                "invokeKonyCallback() is called", "Kony callback is not registered"), logs(KonyReactNativeModule.TAG));
    }

    /** A bridge map over Java values, as React Native hands one from JavaScript. */
    private static final class MapOf implements ReadableMap {
        private final Map<String, Object> values;

        MapOf(Map<String, Object> values) {
            this.values = values;
        }

        @Override public ReadableType getType(String key) {
            Object value = values.get(key);
            // The bridge type follows the Java type: null, Boolean, Double and Map map directly,
            // and any other value is reported as a string.
            return value == null ? ReadableType.Null : value instanceof Boolean ? ReadableType.Boolean
                    : value instanceof Double ? ReadableType.Number : value instanceof Map ? ReadableType.Map : ReadableType.String;
        }
        @Override public boolean hasKey(String key) { return values.containsKey(key); }
        @Override public boolean isNull(String key) { return values.get(key) == null; }
        @Override public boolean getBoolean(String key) { return (Boolean) values.get(key); }
        @Override public double getDouble(String key) { return (Double) values.get(key); }
        /**
         * Numbers are held as Double, as the bridge passes them, and getInt truncates toward zero.
         */
        @Override public int getInt(String key) { return ((Double) values.get(key)).intValue(); }
        @Override public String getString(String key) { return (String) values.get(key); }
        /**
         * No test value is an array, so asking for one throws.
         */
        @Override public ReadableArray getArray(String key) { throw new UnsupportedOperationException(); }
        @SuppressWarnings("unchecked")
        @Override public ReadableMap getMap(String key) { return new MapOf((Map<String, Object>) values.get(key)); }
        @Override public ReadableMapKeySetIterator keySetIterator() {
            // Keys come out in the backing map's iteration order, so a LinkedHashMap keeps
            // insertion order, which the expected table text depends on.
            final Iterator<String> keys = values.keySet().iterator();
            return new ReadableMapKeySetIterator() {
                @Override public boolean hasNextKey() { return keys.hasNext(); }
                @Override public String nextKey() { return keys.next(); }
            };
        }
    }
}
