/*
 * Binds one script-callable function, scanCard, under the CardIO namespace; execute picks the
 * handler by index, checks the argument count, and returns a two-element array either way.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import org.elvivik.scancreditcard.CardIOScannerFFI;

public class N_CardIO extends JSLibrary {
	public static final String scanCard = "scanCard";
	
	String methods[] =
		{
			scanCard
		};

	Library libs[] = null;
	
	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}

	/**
	 * Index 0 needs exactly one argument, and a script nil or Java null becomes a null callback.
	 * Any other index matches no case and returns null.
	 */
	public Object[] execute(int index, Object[] params) {
		Object ret[] = null;
		int paramLen = params.length;

		switch(index) {
			case 0 : {
				if(paramLen != 1) {
					ret = new Object[] { new Double(100),"Invalid Params" };
					break;
				}

				Function callback = null;
				if(params[0] != null && params[0] != LuaNil.nil)
					callback = (Function)params[0];
				ret = scanCard(callback);
				break;
			}
		}
		return ret;
	}

	public String[] getMethods() {
		return methods;
	}

	public String getNameSpace() {
		return "CardIO";
	}

	public final Object[] scanCard( Function callback ) {
		  Object ret[];
		  CardIOScannerFFI.scanDebitOrCreditCard(callback);
		  ret = new Object[] { LuaNil.nil , new Double(0) };
		  return ret; 
	}

}
