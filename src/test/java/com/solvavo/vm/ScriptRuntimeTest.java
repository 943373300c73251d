/*
 * Exercises the script runtime's entry points: FFI calls dispatched by namespace and method name,
 * script callbacks reaching the engine, argument-count checks, resuming a waiting call, and a
 * script error taking a core exception's stack.
 */
package com.solvavo.vm;

import static app.AppTest.call;
import static app.AppTest.callback;
import static app.AppTest.engineCalls;
import static app.AppTest.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.AppTest;

import java.util.Arrays;

import runtime.CallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptRuntimeTest {
    @Before
    public void startApp() {
        AppTest.start();
    }

    @Test
    public void ffiCallByNameSpaceAndMethodReachesItsLibrary() {
        Object[] ret = call("CustomAnalytics", "initKochavaTracker", "guid-1");

        // A successful FFI call answers nil and a 0.0 status.
        assertArrayEquals(new Object[] { LuaNil.nil, 0.0 }, ret);
        // The guid passed in shows up in the tracker's configure log line.
        assertEquals(Arrays.asList("configure appGuid=guid-1 logLevel=3"), logs("Kochava"));
    }

    @Test
    public void functionCallbackReachesTheEngineWithItsArguments() throws Exception {
        // execute answers null here, and a null argument shows up in the engine call as [null].
        assertNull(callback(42).execute(new Object[] { "a", 2.0, null }));

        assertEquals(Arrays.asList("executeJS function 42 callback 0 args [a] [2.0] [null]"), engineCalls());
    }

    @Test
    public void wrongArgumentCountAnswersInvalidParams() {
        // Each library is expected to answer a wrong argument count with status 100.0 and this
        // message instead of running the method.
        Object[] invalid = { 100.0, "Invalid Params" };
        assertArrayEquals(invalid, call("CustomAnalytics", "trackGAEvent", "only one"));
        assertArrayEquals(invalid, call("CardIO", "scanCard"));
        assertArrayEquals(invalid, call("GoogleSignInAndroidFFI", "googleUserSignOutForAndroid", true));
        assertArrayEquals(invalid, call("locationFFI", "showLocationDialog", null, null));
    }

    @Test
    public void resumedValuesEndTheWaitOfACapturedCall() {
        Function captured = new Function();
        // The call is marked as waiting before the resume, the state it would be in while blocked.
        captured.state = new CallState();
        captured.state.waiting = true;
        captured.resume(new Object[] { "done" });

        // After one value has been resumed, awaitResume answers 1 without blocking.
        assertEquals(1, captured.awaitResume());
    }

    @Test
    public void messageOnlyScriptErrorTakesItsCoreExceptionsStack() {
        KonyJSException error = new KonyJSException("failed");
        RuntimeException core = new RuntimeException("core");
        error.setCoreException(core);

        // A script error built from a message alone reports the core exception's stack once that
        // exception is set.
        assertArrayEquals(core.getStackTrace(), error.getStackTrace());
    }
}
