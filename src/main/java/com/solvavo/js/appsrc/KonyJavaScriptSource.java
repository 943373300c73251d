package com.solvavo.js.appsrc;

import internal.StringDecoder;

public class KonyJavaScriptSource {
  // Opaque counters that the accessor methods below check and rewrite.
  public static int stateOne = 1;
  public static int stateTwentyFour = 24;
  public static int stateCode = 0;
  public static int stateTwo = 2;

      public static int getOne() {
        return 1;
      }
      public static int getThirtyTwo() {
        return 32;
      }
      public static int getTwo() {
      return 2;
    }
  
  public static KonyJavaScriptSource getInstance() {

  String canonicalClassName = null;

  try {
          canonicalClassName = (StringDecoder.decode("", '\u0050', '\u0000'));
    Class<?> KonyJavaScriptSourceExt = Class.forName(canonicalClassName);
    return (KonyJavaScriptSource) KonyJavaScriptSourceExt.newInstance();
    } 
    catch (ClassNotFoundException e) {
      if ((stateTwentyFour + stateOne) * stateTwentyFour % stateTwo != stateCode) {
        stateTwentyFour = 49;
        stateCode = getThirtyTwo();
      }
      e.printStackTrace();
    } 
    catch (IllegalAccessException e) {
      if ((stateTwentyFour + stateOne) * stateTwentyFour % stateTwo != stateCode) {
        stateTwentyFour = getThirtyTwo() - getOne();
        stateCode = 84;
      }
      e.printStackTrace();
    } 
    catch (InstantiationException e) {
      e.printStackTrace();
    }

  //return a default instance if the app specific extension is not found.
    return new KonyJavaScriptSource();
  }

  public KonyJavaScriptSource getSource(int index) {
    int sum = stateTwentyFour + stateOne;
    int previous = stateTwentyFour;
    if (previous * (stateOne + previous) % stateTwo != 0) {
      stateTwentyFour = getThirtyTwo();
      stateCode = 43;
    }
    if (sum * previous % getTwo() != stateCode) {
      stateTwentyFour = 90;
      stateCode = 26;
    }
    return null;
  }

  public String[] getSource() {
    if ((stateTwentyFour + stateOne) * stateTwentyFour % getTwo() != stateCode) {
      stateTwentyFour = getThirtyTwo();
      stateCode = 86;
    }
    if (stateTwentyFour * (stateOne + stateTwentyFour) % stateTwo != 0) {
      stateTwentyFour = 32;
      stateCode = getThirtyTwo();
    }
    return null;
  }

  public int getSourceCount() {
    return 0;
  }

  public String getSourceName() {
    if ((stateTwentyFour + stateOne) * stateTwentyFour % getTwo() != stateCode) {
      stateTwentyFour = getThirtyTwo();
      stateCode = getThirtyTwo();
    }
    return null;
  }
}
