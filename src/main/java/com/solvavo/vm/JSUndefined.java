package com.solvavo.vm;

import internal.StringDecoder;

public class JSUndefined {
  public static JSUndefined jsUndefined;

    static {
    	jsUndefined = new JSUndefined();
    }

    @Override
    public boolean equals(Object o) {
      return o == jsUndefined;
    }

    @Override
  public String toString() {
    return StringDecoder.decode("", '\u009b', '\u0002');
  }

}
