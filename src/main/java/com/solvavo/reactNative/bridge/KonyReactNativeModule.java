package com.solvavo.reactNative.bridge;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import konyruntime.CallbackRegistry;
import konyruntime.Logger;
import konyruntime.NameResolver;
import konyruntime.ReactNativeConverter;

public class KonyReactNativeModule extends ReactContextBaseJavaModule {

  public static String TAG = "KonyReactNativeModule";

  public KonyReactNativeModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  public static void sendResultToReactNative(String id, LuaTable params) {
    if(id != null) {
      Callback callback = null;
      synchronized (callbacks) {
         callback = callbacks.remove(id);
      }
      if (callback != null) {
        final LuaTable param = params;
        final Callback cb = callback;

        Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {
            Object returnValue = ReactNativeConverter.toReactNativeValue(param);
            cb.invoke(returnValue);
          }
        });

        // the Thread method is looked up by an encoded name and invoked reflectively
        try {
          Method method = Thread.class.getMethod(NameResolver.resolve("\u0001\u0001l|}", '&', '\0'));
          try {
            method.invoke(thread, new Object[0]);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }

      } else {
        Logger logger = KonyApplication.getLogger();
        logger.log(2, TAG, "no callback set for the id = " + id);
      }
    }
  }

  @Override
  public String getName() {
    return "reactNative";
  }

  @ReactMethod
  public void invokeKonyCallback(final String id, final ReadableMap value) {
    KonyApplication.getLogger().log(0, TAG, "invokeKonyCallback() is called");
    if (id == null) {
      KonyApplication.getLogger().log(2, TAG, "id parameter is null");
      return;
    }
    if (CallbackRegistry.konyCallback == null) {
      KonyApplication.getLogger().log(2, TAG, "Kony callback is not registered");
      return;
    }
    final LuaTable params = ReactNativeConverter.toLuaTable(value);

    final Function function = CallbackRegistry.konyCallback;

    KonyMain.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        try {
          KonyApplication.getLogger().log(0, TAG, "Calling registered kony callback from reactnative ");
          function.execute(new Object[]{id, params});
        }catch (Exception e)  {
          KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
        }
      }
    });
  }

  private static Hashtable<String, Callback> callbacks = new Hashtable<>();

  @ReactMethod
  public void setCallback(String id, final Callback callback) {
    KonyApplication.getLogger().log(0, TAG, "setCallback() is called");
    if (id == null) {
      KonyApplication.getLogger().log(2, TAG, "id parameter is null");
      return;
    }
    if (callback == null) {
      KonyApplication.getLogger().log(2, TAG, "callback parameter is null");
      return;
    }
    synchronized (callbacks) {
      callbacks.put(id, callback);
    }
  }

  // rethrows a checked throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
