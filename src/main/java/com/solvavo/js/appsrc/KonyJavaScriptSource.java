package com.solvavo.js.appsrc;

import internal.StringDecoder;

public class KonyJavaScriptSource {
  public static KonyJavaScriptSource getInstance() {

  try {
    String canonicalClassName = StringDecoder.decode("", '\u0050', '\u0000');
    Class<?> extensionClass = Class.forName(canonicalClassName);
    return (KonyJavaScriptSource) extensionClass.newInstance();
    } 
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    } 
    catch (IllegalAccessException e) {
      e.printStackTrace();
    } 
    catch (InstantiationException e) {
      e.printStackTrace();
    }

  //return a default instance if the app specific extension is not found.
    return new KonyJavaScriptSource();
  }

  public KonyJavaScriptSource getSource(int index) {
    return null;
  }

  public String[] getSource() {
    return null;
  }

  public int getSourceCount() {
    return 0;
  }

  public String getSourceName() {
    return null;
  }
}
