/*
 * Calls the CustomAnalytics script library and checks what reaches the analytics log tags. A
 * tracked event is built from a shared set of basic fields plus one event-specific key. The
 * expected output renames each JSON key to a lowercase snake-case field and lists the fields
 * sorted by name. The event goes out either as a numbered standard event or as a custom event
 * named by EventName. Google hits are expected under the tracker id passed to initGoogleTracker.
 */
package com.quanera.analytics;

import static app.AppTest.call;
import static app.AppTest.logs;
import static org.junit.Assert.assertEquals;

import app.AppTest;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAnalyticsTest {
    @Before
    public void startApp() {
        AppTest.start();
    }

    /**
     * These are the fields every event carries; each test adds the one key its event needs.
     */
    private static JSONObject basic(String eventName) throws Exception {
        return new JSONObject().put("EventName", eventName).put("Version", "2.1").put("EventTimeStr", "10:15")
                .put("EventText", "text").put("DeviceId", "dev").put("ContactId", "c9").put("UserEmail", "a@b.c")
                .put("StoreId", "s1").put("EventStatus", "ok");
    }

    private static String kochavaSent() {
        // Every logged send is joined into one string, so an empty result means nothing was sent.
        return logs("Kochava").stream().filter(m -> m.startsWith("sendEvent")).reduce("", String::concat);
    }

    @Test
    public void standardKochavaEventCarriesItsFields() throws Exception {
        call("CustomAnalytics", "trackKochavaEvent", basic("Registration").put("RegistrationMode", "email").toString());

        // Registration is sent as standard type 8, and its RegistrationMode key becomes
        // registration_method.
        assertEquals("sendEvent standard:8 {action=Registration, app_version=2.1, date=10:15, description=text, destination=s1,"
                + " origin=dev, registration_method=email, success=ok, user_id=c9, user_name=a@b.c}", kochavaSent());
    }

    @Test
    public void customKochavaEventIsNamedByEventName() throws Exception {
        call("CustomAnalytics", "trackKochavaEvent", basic("Login").put("LoginMode", "google").toString());

        assertEquals("sendEvent custom:Login {action=Login, app_version=2.1, date=10:15, description=text, destination=s1,"
                + " login_mode=google, origin=dev, success=ok, user_id=c9, user_name=a@b.c}", kochavaSent());
    }

    @Test
    public void kochavaEventWithMissingKeyIsNotSent() throws Exception {
        // OrderId alone does not satisfy a Checkout event, and the missing key is expected to stop
        // the send entirely.
        call("CustomAnalytics", "trackKochavaEvent", basic("Checkout").put("OrderId", "o1").toString());

        assertEquals("", kochavaSent());
    }

    @Test
    public void screenViewIsSentUnderTheInitialisedGuid() {
        call("CustomAnalytics", "initGoogleTracker", "UA-1");
        call("CustomAnalytics", "trackScreenView", "Menu");

        assertEquals(Arrays.asList("hit tid=UA-1 screen=Menu {type=screenview}"), logs("GoogleAnalytics"));
    }

    @Test
    public void gaEventIsSentWithItsValues() {
        call("CustomAnalytics", "initGoogleTracker", "UA-2");
        call("CustomAnalytics", "trackGAEvent", "cart", "add", "combo");

        // An event hit names no screen, so its screen field logs as null.
        assertEquals(Collections.singletonList("hit tid=UA-2 screen=null {action=add, category=cart, label=combo, type=event}"), logs("GoogleAnalytics"));
    }
}
