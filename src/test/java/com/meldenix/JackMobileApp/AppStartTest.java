/*
 * The test also asserts that the started activity becomes the script runtime's activity context
 * and that the run state becomes 1. It further asserts that exactly four script libraries are
 * registered, in a fixed order.
 */
package com.meldenix.JackMobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches the activity named by -Dactivity (JIBCertificate unless given) as the
 * launcher would, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsTheLauncherActivity() throws Exception {
        String name = System.getProperty("activity", "JIBCertificate");
        // The class is looked up in this package by simple name. A missing name fails with
        // ClassNotFoundException, and a class that is not an Activity fails the cast.
        Class<? extends Activity> type = Class.forName("com.meldenix.JackMobileApp." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();

        StringBuilder libraries = new StringBuilder();
        for (Library library : KonyMain.getLibraries()) {
            libraries.append(' ').append(library.getNameSpace());
        }
        System.out.println(name + " started: title \"" + activity.getTitle() + "\", script libraries:" + libraries);

        assertSame(activity, KonyMain.getActivityContext());
        assertEquals(1, KonyMain.runState);
        // Each namespace is appended after one space, so the expected string starts with a space.
        assertEquals(" CustomAnalytics CardIO GoogleSignInAndroidFFI locationFFI", libraries.toString());
    }
}
