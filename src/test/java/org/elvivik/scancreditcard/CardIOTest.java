/*
 * Checks the CardIO bridge. A scanCard call must start CardIOActivity for a result, with expiry
 * required and manual entry suppressed. A scanned card must reach the script callback as its
 * redacted number, full number, expiry month, expiry year and card type. A cancelled scan must
 * reach no callback at all.
 */
package org.elvivik.scancreditcard;

import static app.AppTest.call;
import static app.AppTest.callback;
import static app.AppTest.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meldenix.JackMobileApp.JIBCertificate;

import app.AppTest;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CardIOTest {
    /**
     * Initialised per test instance, so each test starts with a freshly launched app.
     */
    private final JIBCertificate app = AppTest.start().get();

    private ShadowActivity.IntentForResult scan() {
        // Callback id 9 shows up as "function 9" in the engine record.
        call("CardIO", "scanCard", callback(9));
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
        assertTrue(started.intent.getBooleanExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false));
        return started;
    }

    @Test
    public void scannedCardReachesTheCallback() {
        ShadowActivity.IntentForResult started = scan();
        CreditCard card = new CreditCard("4111111111111111", 7, 2031, null, null, null);
        // RESULT_CARD_INFO, together with the card under EXTRA_SCAN_RESULT, is what the bridge
        // reads as a successful scan.
        shadowOf(app).receiveResult(started.intent, CardIOActivity.RESULT_CARD_INFO, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));

        // The card type is read from the CreditCard. A number starting with 4, as here, is typed
        // as Visa.
        assertEquals(Arrays.asList("executeJS function 9 callback 0 args [" + card.getRedactedCardNumber() + ",4111111111111111,7,2031,Visa]"), engineCalls());
    }

    @Test
    public void cancelledScanReachesNoCallback() {
        ShadowActivity.IntentForResult started = scan();
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());

        // An empty list means the cancelled result produced no executeJS call.
        assertEquals(Arrays.asList(), engineCalls());
    }
}
