package com.solvavo.vmintf;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.Library;
import com.solvavo.vm.KonyJSException;

import java.io.Serializable;

import util.DeviceIdProvider;
import util.StringDecoder;

public final class KonyJSVM {

    public static native void InstallRuntimeConstants(Object[] names, Object[] values);
    public static native long createV8Object(Object handler);
    public static native long createPersistent(long objId);
    public static native void disposeContext(Library[] libs);
    public static native void disposePersistent(long id);
    public static native KonyJSException evaluateScript(String script);
    public static native byte[] parseData(byte[] data, int fileType, int userType);
    public static native KonyJSObject createJSObject(String classname, Object[] args);
    public static native byte[] createPBKDF2KeyWithMDAlog(String password, String salt, String mdAlgo, int iter, int keyLen);
    public static native byte[] createHMacHash(String key, String data, String mdAlgo);
    public static native void registerSignalHandler();
    public static native void initJSBindings();
    public static native void setProperty(long objId, Object jsValPair, Object wrappedVal);
    public static native Object getProperty(long objId, String propName);
    public static native void disposeWorkerVM();
    public static native Object getModelProperty(long objId, String propName);
    public static native void setModelProperty(long objId, Object jsValPair, Object wrappedVal);
    public static native void setJSBindingsWhiteList(long id, Object list);
    public static native void displayHeapStatistics();
    static {
        decodedString = StringDecoder.decode("", '\u00e3', '\u0005');
    }

    private static String decodedString;

    public static String getDeviceId() {
        return DeviceIdProvider.getDeviceId();
    }

    public static class CipherData implements Serializable {
        public static final long serialVersionUID = -6209562500559932463L;
        public int ver = 2;
        public byte[] data;
    }
}
