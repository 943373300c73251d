/*
 * Static entry point that makes a fresh CardIO for each call and starts a scan with the current
 * activity context and the script callback.
 */
package org.elvivik.scancreditcard;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

public class CardIOScannerFFI {
    public static void scanDebitOrCreditCard(Function callback) 
    {
        System.out.println("scanDebitOrCreditCard callback: " + callback.getJSCallback());
        
        CardIO cardScanner = new CardIO();
        cardScanner.scanCardIO(KonyMain.getActContext(),callback);

    }
}
