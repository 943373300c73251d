package com.solvavo.vm;

import internal.StringDecoder;

public class JSNull {
  public static JSNull jsNull;

  static {
    jsNull = new JSNull();
  }

  @Override
  public boolean equals(Object o) {
    return o == jsNull;
  }

  @Override
  public String toString() {
    return StringDecoder.decode("", '\u00d4', '\u0004');
  }

}
