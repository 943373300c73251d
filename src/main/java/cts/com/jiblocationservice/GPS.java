package cts.com.jiblocationservice;

import android.content.Intent;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

/**
 * Asks the user to turn location on through MainActivity and answers the script's callback with
 * the choice, "yes" or "no".
 */
public class GPS implements MainActivity.MyInterface {
    private static Function callback;

    public static void showGPSDialog(Function gpsCallback) {
        callback = gpsCallback;
        KonyMain activity = KonyMain.getActivityContext();
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    public void onClickYes() {
        answer("yes");
    }

    @Override
    public void onClickNo() {
        answer("no");
    }

    private static void answer(String choice) {
        if (callback == null) {
            return;
        }
        try {
            callback.execute(new Object[] { choice });
        } catch (Exception e) {
            Log.e("GPS", "location dialog callback failed", e);
        }
    }
}
