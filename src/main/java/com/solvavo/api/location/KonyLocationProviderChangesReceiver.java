package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.solvavo.android.KonyMain;

import support.StringDecoder;
import support.BootStartupHelper;

public class KonyLocationProviderChangesReceiver extends BroadcastReceiver {
    private static final String defaultTag = "";
    public static int phase = 1, phaseOne = 1;
    public static int phaseModulus = 2;

    // State used by the task posted to the main handler
    private static int runPhaseOne = 1;
    private static int runPhase = 51;
    private static int runPhaseModulus = 2;

    private static int fixedSeventyThree() {
        return 73;
    }

    public static int fixedThirtySix() {
        return 36;
    }

    public static int fixedZero() {
        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (phase * (phaseOne + phase) % phaseModulus == 0) {
        } else {
            phase = 41;
            phaseOne = fixedThirtySix();
        }
        if (intent.getAction().matches(StringDecoder.decode("", ',', '\u0004'))) {
            Object LocationService = context.getSystemService(StringDecoder.decode("", 'h', '\u0005'));
            if ((phase + phaseOne) * phase % phaseModulus == fixedZero()) {
            } else {
                phase = 95;
                phaseOne = fixedThirtySix();
            }
            final LocationManager locMan = (LocationManager) LocationService;
            if (locMan.isProviderEnabled(StringDecoder.decode("", 'P', '\u0002'))) {
                KonyMain.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (runPhase * (runPhaseOne + runPhase) % runPhaseModulus == 0) {
                        } else {
                            runPhase = fixedSeventyThree();
                            runPhaseOne = fixedSeventyThree();
                        }
                        if (runPhase * (runPhaseOne + runPhase) % runPhaseModulus == 0) {
                        } else {
                            runPhase = 37;
                            runPhaseOne = 95;
                        }
                        BootStartupHelper.getInstance().notifyProviderChanged();
                    }
                });
            }
        }
    }
}
