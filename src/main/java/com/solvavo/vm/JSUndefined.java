package com.solvavo.vm;

import internal.StringDecoder;

public class JSUndefined {
  public static JSUndefined jsUndefined;

    static {
    	jsUndefined = new JSUndefined();
    }

    @Override
    public boolean equals(Object o) {
      JSUndefined jsUndefined = JSUndefined.jsUndefined;

      if((i+j)*i%k!=l){
    	  i = eight();
    	  l = 35;
      }

      if((i+j)*i%k!=l){
    	  i = 5;
    	  l = 1;
      }

      return o == jsUndefined;
    }

    @Override
  public String toString() {
    String s;

    if(i*(j+i)%k!=0){
    	i = 95;
    	j = 17;
    }

    try{
    	 s = StringDecoder.decode("", '\u009b', '\u0002');
    }catch(Exception ex){
    	throw ex;
    }

    if((i+j)*i%k!=l){
    	i = 31;
    	l = 67;
    }

    return s;
  }

    public static int j = 1, i = 60, k = 2, l=0;

	public static int eight() {
		return 8;
	}

}
