/*
 * Launches the card.io scanner and returns the scanned card to a script callback. onScanPress
 * stores the callback in a static field, registers this object as a result listener under request
 * code 100, and starts CardIOActivity for a result. onActivityResult later reads the CreditCard
 * extra and calls the stored callback once. Because the field is static, a second scan started
 * before the first returns replaces the earlier callback.
 */
package org.elvivik.scancreditcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class CardIO implements ActivityResultListener {
	
	public void scanCardIO(Object o, Function callback) { 
		System.out.println("ThirdPartyIntent: scanCardIO() called");
		onScanPress(callback);
	}
	
    /**
     * The listener registration and startActivityForResult must use the same value, or the result
     * never reaches this listener.
     */
    private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int
    /**
     * Static so the callback outlives the instance that started the scan; only the most recent one
     * is kept.
     */
    private static Function scanCallback;

    public void onScanPress(Function callback) {
        Intent scanIntent;
        Context context=null;
        if(KonyMain.getActivityContext() != null) {
            context = KonyMain.getActivityContext();
        } else
            context = KonyMain.getAppContext();

        // Set before the activity starts so it is in place when the result arrives.
        scanCallback=callback;

        ((KonyMain)context).registerActivityResultListener(MY_SCAN_REQUEST_CODE, this);
       
        scanIntent = new Intent(context, CardIOActivity.class);

        // Only expiry is required, so CVV, postal code and cardholder name can be null in the
        // result, which the checks below handle.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
        // hides the manual entry button
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, false);

        ((Activity)context).startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
        
        System.out.println("****calling native function****");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       
        // Neither requestCode nor resultCode is checked; a scan that returns without the
        // scan-result extra does nothing, and the callback is not called.
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
            String resultStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

            if (scanResult.isExpiryValid()) {
                resultStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
            }

            if (scanResult.cvv != null) {
                // Never log or display a CVV
                resultStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
            }

            if (scanResult.postalCode != null) {
                resultStr += "Postal Code: " + scanResult.postalCode + "\n";
            }
            if (scanResult.cardholderName != null) {
                resultStr += "Cardholder Name : " + scanResult.cardholderName + "\n";
            }

            try
            {
            	 System.out.println("onActivityResult:" +
                         "\ncardholderName - "+ scanResult.cardholderName +
                         "\nCardType - "+ scanResult.getCardType() +
                         "\npostalCode: "+ scanResult.postalCode +
                         "\nRedactedCardNumber: "+ scanResult.getRedactedCardNumber() +
                         "\nExpiration Date: " + scanResult.expiryMonth+ "/" + scanResult.expiryYear);
            	 // Sends one comma-joined string in this order: redacted number, full number,
            	 // expiry month, expiry year, card type.
            	 scanCallback.execute(new Object[] { scanResult.getRedactedCardNumber() + "," + scanResult.cardNumber+ "," + scanResult.expiryMonth+ "," + scanResult.expiryYear+ "," + scanResult.getCardType()});
 
            }
            catch(Exception e)
            {
            	// An exception thrown by the callback is printed and swallowed here, so it does
            	// not propagate out of the result handler.
            	e.printStackTrace();
            }
        }
    }
}
