/*
 * Tests three parts of the performance-monitoring runtime. The first is the crash reporter
 * installed as the default uncaught-exception handler when the app starts. The second is the pool
 * of KonyAPMEvent objects, and the third is KonyAPM's provider list. The default handler is global
 * to the JVM, so every test ends by removing the reporter and restoring the handler captured when
 * the test object was built.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meldenix.JackMobileApp.JIBCertificate;

import app.AppTest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APMTest {
    /**
     * This is captured at construction, before any test has changed the handler.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        KonyAPMCrashReporter.uninstallCrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtExceptionReachesReporterInstalledAtStartAndTheEarlierHandler() throws Exception {
        // This removes any reporter an earlier start left behind, so the reporter checked below is
        // the one installed by this test's start.
        KonyAPMCrashReporter.uninstallCrashHandler();
        AtomicReference<Throwable> earlier = new AtomicReference<Throwable>();
        // The reporter is expected to chain to this earlier handler after doing its own work.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> earlier.set(e));
        JIBCertificate app = AppTest.start().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof KonyAPMCrashReporter);
        // Stands for the system's sticky battery broadcast, under the (undecoded) action the reporter asks for.
        app.sendStickyBroadcast(new Intent(""));

        IllegalStateException crash = new IllegalStateException("boom");
        // The thread has no handler of its own, so its exception falls to the default handler;
        // join() waits until that has run.
        Thread thread = new Thread(() -> { throw crash; });
        thread.start();
        thread.join();

        // The same exception object arriving here shows that the reporter passed it on unchanged.
        assertSame(crash, earlier.get());
    }

    @Test
    public void eventsComeBackFromThePoolClearedAndStampedWithTheForm() {
        AppTest.start();
        KonyAPMEvent event = KonyAPMEvent.obtain("button1", "touch", "tap");
        event.flowTag = "flow";
        event.metaData = "meta";
        event.target = this;
        // obtain fills formId from the running app; none of its arguments supplies it.
        assertEquals("JackMobileApp", event.formId);
        event.recycle();

        KonyAPMEvent again = KonyAPMEvent.obtain("formEntry", "load");
        // recycle returns the event to the pool, and the next obtain hands back that same instance
        // with every field reset or refilled.
        assertSame(event, again);
        assertEquals("formEntry", again.eventType);
        assertEquals("load", again.subEventType);
        assertEquals("JackMobileApp", again.formId);
        assertNull(again.widgetId);
        assertNull(again.flowTag);
        assertNull(again.metaData);
        assertNull(again.target);
    }

    @Test
    public void providersRegisterAndUnregister() {
        IKonyAPMProvider first = new IKonyAPMProvider() { };
        IKonyAPMProvider second = new IKonyAPMProvider() { };
        int before = KonyAPM.getProviderCount();
        KonyAPM.registerListener(first);
        KonyAPM.registerListener(second);
        // A null provider is ignored, so the count rises by exactly two.
        KonyAPM.registerListener(null);
        assertEquals(before + 2, KonyAPM.getProviderCount());

        KonyAPM.unregisterListener(first);
        assertEquals(before + 1, KonyAPM.getProviderCount());
        // Removing the first provider leaves the second last in the list. Counts are compared to
        // the starting value because other code may already have registered providers.
        assertSame(second, KonyAPM.providers.get(KonyAPM.providers.size() - 1));
        KonyAPM.unregisterListener(second);
    }
}
