package com.solvavo.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.solvavo.apm.KonyAPMCrashReporter;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.ffi.N_CardIO;
import com.solvavo.ffi.N_CustomAnalytics;
import com.solvavo.ffi.N_GoogleSignInAndroidFFI;
import com.solvavo.ffi.N_locationFFI;
import com.solvavo.libintf.Library;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;

import java.util.HashMap;

import internal.VmHandler;
import runtime.FunctionHandler;

/**
 * The app's base activity: JIBCertificate and JIBDelivery extend it. At start it loads the
 * script engine, installs the crash reporter and registers the app's FFI libraries with the
 * engine; it keeps the activity and application contexts and the handlers that the rest of the
 * app reaches statically.
 */
public class KonyMain extends FragmentActivity {
    private static final String TAG = "KonyMain";

    /** 1 while a KonyMain activity is alive, 0 otherwise. */
    public static int runState = 0;

    private static KonyMain activityContext;
    private static Context appContext;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final FunctionHandler defaultHandler = new FunctionHandler(Looper.getMainLooper());
    private static final VmHandler vmHandler = new VmHandler(Looper.getMainLooper());
    private static Library[] libraries;

    private final HashMap<Integer, ActivityResultListener> resultListeners = new HashMap<Integer, ActivityResultListener>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        appContext = getApplicationContext();
        System.loadLibrary("konyjsvm");
        KonyAPMCrashReporter.installCrashHandler();
        libraries = new Library[] { new N_CustomAnalytics(), new N_CardIO(), new N_GoogleSignInAndroidFFI(), new N_locationFFI() };
        runState = 1;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityContext == this) {
            runState = 0;
        }
    }

    /** Where the app's script source is found; subclasses answer their own. */
    public int getAppSourceLocation() {
        return 0;
    }

    public void registerActivityResultListener(int requestCode, ActivityResultListener listener) {
        resultListeners.put(requestCode, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.remove(requestCode);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getActivityName() {
        return getClass().getName();
    }

    /** The form the app shows, named by the activity's title. */
    public String getCurrentFormId() {
        return String.valueOf(getTitle());
    }

    /** The KonyMain activity created last. */
    public static KonyMain getActivityContext() {
        return activityContext;
    }

    public static Context getActContext() {
        return activityContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /** The FFI libraries handed to the script engine at start. */
    public static Library[] getLibraries() {
        return libraries;
    }

    /** The handler of the calling thread, or the main one where the thread has no looper. */
    public static FunctionHandler getCurrentHandler() {
        Looper looper = Looper.myLooper();
        return looper != null ? new FunctionHandler(looper) : defaultHandler;
    }

    public static FunctionHandler getDefaultHandler() {
        return defaultHandler;
    }

    public static VmHandler getVmHandler() {
        return vmHandler;
    }

    /** Scripts run in the JavaScript engine, not the interpreter. */
    public static boolean isInterpreterMode() {
        return false;
    }

    public static boolean isDebugMode() {
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Logs an exception raised by a script callback; script errors count as handled, any other
     * exception goes back to the caller.
     */
    public static boolean handleException(Thread thread, Exception e) {
        Log.e(TAG, "Exception in script callback on " + thread.getName(), e);
        return e instanceof KonyJSException || e instanceof LuaError;
    }
}
