package com.solvavo.vm;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.io.Serializable;
import java.util.EmptyStackException;
import java.util.Stack;

import runtime.DebugInfo;
import runtime.Dispatcher;
import runtime.ExecuteTask;
import runtime.FunctionHandler;
import runtime.Invocation;
import runtime.ScriptThread;
import runtime.WorkerThread;
import runtime.NativeCallable;
import runtime.CallState;
import runtime.Slot;
import runtime.StringCodec;

public class Function implements Serializable {
	public static final String EMPTY = "";
  public Object data = null;
  public Slot[] slots = null;
  public boolean jsBacked = true;
  public CallState state = null;
  private transient long jsCallback = 0;
  public String name = null;
  public int index = 0;
  public transient FunctionHandler handler = null;
  private boolean dirty = false;

  public Function() {

  }

  public Function(long num, String shortSource, int lineDefined) {
    this.jsCallback = num;
    this.name = shortSource;
    this.index = lineDefined;
    this.handler = KonyMain.getCurrentHandler();
  }

  public Function(Object data, boolean isJsBacked) {
    this.jsBacked = isJsBacked;
    this.data = data;
  }

  public static Function currentFunction() {
    ScriptThread t = (ScriptThread) Thread.currentThread();
    CallState st = t.function.state;
    st.captured = true;
    return t.function;
  }

  public void resume(Object[] vals) {
    if (state.waiting) {
      synchronized (state) {
        if (vals != null) {
          state.getStack().push(vals);
        } else {
          state.getStack().push(LuaNil.nil);
        }
        state.notifyAll();
      }
      state.captured = false;
      state.waiting = false;

    }

  }

  public int awaitResume() {
    int retVal = -1;
    if (jsBacked) {
      while (state == null || state.getStack().empty()) {
        synchronized (Dispatcher.lock) {
          try {
            Dispatcher.lock.wait();
          } catch (InterruptedException e) {
          }
        }
      }
      Stack st = state.getStack();
      try {
        while (!st.empty()) {
          Object entry = st.pop();
          if (entry instanceof Invocation) {
            ((Invocation) entry).position = 0x3b9ac9ff;
          }
        }
      } catch (EmptyStackException e) {
      }
      return 1;
    }

    return retVal;
  }

  public Object getData() {
    return data;
  }

  public boolean isHandlerReady() {
    FunctionHandler hand = handler;
    return hand == null || hand.getTarget() != null;
  }

  public void setDirty(boolean bool) {
    dirty = bool;
  }

  public synchronized Object[] executeWithCallback(Object[] args, long callback) throws Exception {
    return executeJS(jsCallback, args, callback);
  }

  public boolean isJsBacked() {
    return jsBacked;
  }

  public synchronized Object[] executeInternal(Object[] args) throws Exception {
    if (!jsBacked) {
      NativeCallable func = (NativeCallable) data;
      return func.call(args);
    }

    DebugInfo f = (DebugInfo) data;
    Invocation invoc = new Invocation();
    invoc
        .setSize(args != null ? Math.max(f.frameSize, args.length)
            : f.frameSize);
    for (int i = 0; args != null && i < args.length; i++) {
      invoc.values[i] = args[i];
    }

    state = new CallState();
    Dispatcher dis = Dispatcher.getInstance(state);
    invoc.function = this;
    return dis.execute(this, invoc, false);
  }

  public FunctionHandler getHandler() {
    if (handler != null) {
      return handler;
    } else {
      return KonyMain.getDefaultHandler();
    }
  }

  public void setState(Object state, boolean isJsBacked) {
    this.jsBacked = isJsBacked;
    this.data = state;
  }

  public synchronized Object[] executeOn(Object[] args, KonyJSObject callback) throws Exception {
    if (KonyMain.isInterpreterMode()) {
      return executeInternal(args);
    }

    try {
      if (callback == null) {

        return executeWithCallback(args, 0);
      } else {
        long jsObject = callback.getJSObject();

        if (jsObject != 0) {

          return executeWithCallback(args, jsObject);
        } else {

          return null;
        }
      }
    } catch (Exception e) {

      Thread t = Thread.currentThread();
      if (t instanceof WorkerThread) {
        ((WorkerThread) t).reportException(e);
        throw e;
      } else {
        boolean handled = KonyMain.handleException(t, e);
        if (!handled) {
          throw e;
        } else {
          return null;
        }

      }
    }
  }

  @Override
  public boolean equals(Object another) {
    if (another instanceof Function) {

      Function anotherFun = (Function) another;
      if (name != null && name.equals(anotherFun.name) && index == anotherFun.index) {

        return true;
      } else {

        return false;
      }
    } else {

      return false;
    }
  }

  public synchronized Object[] execute(Object[] args) throws Exception {
    if (KonyMain.isInterpreterMode()) {
      return executeInternal(args);
    } else {

      try {
        if (args != null && args.length > 0 && args[0] instanceof KonyJSObject) {
          long jsValue = ((KonyJSObject) args[0]).getJSObject();
          if (jsValue != 0) {
            return executeWithCallback(args, jsValue);
          } else {
            return null;
          }
        } else {
          return executeWithCallback(args, 0);
        }
      } catch (Exception ex) {
        Thread thr = Thread.currentThread();
        if (thr instanceof WorkerThread) {

          ((WorkerThread) thr).reportException(ex);
          throw ex;
        } else {
          if (!KonyMain.handleException(thr, ex)) {
            throw ex;
          }
          return null;
        }

      }
    }
  }

  public synchronized void executeAsync(final Object[] args) throws Exception {
    ((handler == null) ? KonyMain.getDefaultHandler() : handler).post(new Runnable() {
       public void run() {
        try {
          execute(args);
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public synchronized native Object[] executeJS(long func, Object[] vals, long callback)
      throws Exception;

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    FunctionHandler h = handler;
    if (h == null || !h.isAlive())
      return;

    handler.post(new ExecuteTask(jsCallback));
  }

  public long getJSCallback() {
    return jsCallback;
  }

  @Override
  public String toString() {
    return StringCodec.decode(EMPTY, '\u008b', '~', '\u0003');
  }
}
