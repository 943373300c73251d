package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import cts.com.jiblocationservice.GPS;

public class N_locationFFI extends JSLibrary {
	//Parameters defined to facilitate developers creating JS Function binding names
    public static final String showLocationDialog = "showLocationDialog";

	//Java function binding handles; their order matches the indices handled in execute()
	String methods[] = {
	      showLocationDialog 
	};

	Library libs[] = null;

	@Override
	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}
  	
	/**
	 * Index 0 is the only binding, and any other index returns null. A missing or nil callback is
	 * passed to the dialog as null.
	 */
	@Override
	public Object[] execute(int index, Object[] params) {
		Object ret[] = null;
		int paramLen = params.length;
	
		switch(index) {
		
			case 0 :{//showLocationDialog
				if(paramLen != 1) {
					ret = new Object[] { new Double(100),"Invalid Params" };
					break;
				}
				Function callback = null;
				if(params[0] != null && params[0] != LuaNil.nil)
					callback = (Function)params[0];
				ret = showLocationDialog(callback);
				break;
		
			}
		}
		return ret;
	}
  	
	@Override
	public String[] getMethods() {
		return methods;
	}
  	
	@Override
	public String getNameSpace() {// Name of the JSON Object thru which this Library is accessed from JS.
		return "locationFFI";
	}
  	
	/**
	 * Returns nil with status 0 once showGPSDialog returns; the dialog outcome is not part of this
	 * result.
	 */
	public final Object[] showLocationDialog( Function callback ) {
		Object ret[];
		GPS.showGPSDialog(callback);
		ret = new Object[] { LuaNil.nil , new Double(0) };
		return ret; 
	}

}
