package com.solvavo.vm;

import internal.StringDecoder;

public class JSNull {
  public static int j = 1, i = 54, k = 2, l;
  public static JSNull jsNull;

  static {
    JSNull jsNull1 = null;
    try {
      jsNull1 = new JSNull();
    }
    catch(Exception e) {
      throw e;
    }
    if((i+one())*i%k != l) {
      i = 58;
      l = initialState();
    }
    jsNull = jsNull1;
  }

  @Override
  public boolean equals(Object o) {
    JSNull jsNull1;

    try{
      jsNull1 = jsNull;
    }catch(Exception e){
      throw e;
    }

    if(o == jsNull1) {
      if((i+j)*i%k != l){
        i = initialState();
        l = initialState();
      }
      return true;
    }else{
      if((i+j)*i%k != zero()){
        i = 40;
        l = 68;
      }
      return false;
    }

  }

  @Override
  public String toString() {
    if((i+j)*i%k != l){
      if((i+j)*i%two() != zero()){
        i = initialState();
        l = initialState();
      }
      i = 20;
      l = initialState();
    }
    return StringDecoder.decode("", '\u00d4', '\u0004');
  }
  public static int zero() {
    return 0;
  }
  public static int one() {
    return 1;
  }
  public static int two() {
    return 2;
  }
  public static int initialState() {
    return 54;
  }

}
