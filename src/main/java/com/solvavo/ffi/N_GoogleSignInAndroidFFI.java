/*
 * Exposes three script-callable functions under the namespace "GoogleSignInAndroidFFI". execute
 * picks one by index, turns nil or null arguments into Java null, and casts the rest to Boolean,
 * String and Function. Each function passes these to GoogleLoginFFI.invokeGoogleSignIn and returns
 * a nil value with status 0. Sign-out and cancel pass true instead of the script's flag.
 */
package com.solvavo.ffi;

import com.cognizant.JIBPrototype.GoogleLoginFFI;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class N_GoogleSignInAndroidFFI extends JSLibrary {

	public N_GoogleSignInAndroidFFI() {
	}

	/**
	 * Stores a fresh empty array in libs, so this library registers no nested classes.
	 */
	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}

	public static final String googleUserSignedDetailsForAndroid = "googleUserSignedDetailsForAndroid";
	public static final String googleUserSignOutForAndroid = "googleUserSignOutForAndroid";
	public static final String googleUserSignUpCancel = "googleUserSignUpCancel";
	/**
	 * Order must match execute's cases: index 0, 1 and 2 select the methods at those positions, so
	 * reordering this array would route script calls to the wrong method.
	 */
	String methods[] = { googleUserSignedDetailsForAndroid,
			googleUserSignOutForAndroid, googleUserSignUpCancel };
	Library libs[] = null;

	public Object[] execute(int index, Object parameters[]) {
		int sizeParameters = parameters.length;
		Object[] ret = null;
		switch (index) {
		case 0: {
			// An argument of the wrong type throws ClassCastException from these casts rather than
			// returning the error pair.
			if (sizeParameters == 3) {
				ret = googleUserSignedDetailsForAndroid(
						(null == parameters[0] || (LuaNil.nil == parameters[0])) ? null : ((Boolean) parameters[0]),
						(null == parameters[1] || (LuaNil.nil == parameters[1])) ? null : ((String) parameters[1]),
						(null == parameters[2] || (LuaNil.nil == parameters[2])) ? null : ((Function) parameters[2]));
			} else {
				// With any count other than three, for example two, the call is rejected as
				// {100.0, "Invalid Params"} before anything runs.
				return new Object[] { new Double(100), "Invalid Params" };
			}
			break;
		}
		case 1: {
			if (sizeParameters == 3) {
				ret = googleUserSignOutForAndroid(
						(null == parameters[0] || (LuaNil.nil == parameters[0])) ? null : ((Boolean) parameters[0]),
						(null == parameters[1] || (LuaNil.nil == parameters[1])) ? null : ((String) parameters[1]),
						(null == parameters[2] || (LuaNil.nil == parameters[2])) ? null : ((Function) parameters[2]));
			} else {
				return new Object[] { new Double(100), "Invalid Params" };
			}
			break;
		}
		case 2: {
			if (sizeParameters == 3) {
				ret = googleUserSignUpCancel(
						(null == parameters[0] || (LuaNil.nil == parameters[0])) ? null : ((Boolean) parameters[0]),
						(null == parameters[1] || (LuaNil.nil == parameters[1])) ? null : ((String) parameters[1]),
						(null == parameters[2] || (LuaNil.nil == parameters[2])) ? null : ((Function) parameters[2]));
			} else {
				return new Object[] { new Double(100), "Invalid Params" };
			}
			break;
		}
		default: {
		}
		}
		// An index outside 0 to 2 reaches the empty default and returns null.
		return ret;
	}

	public String getNameSpace() {
		return "GoogleSignInAndroidFFI";
	}

	public String[] getMethods() {
		return methods;
	}

	public final Object[] googleUserSignedDetailsForAndroid(Boolean silentSignIn, String accountName, Function fn) {
		GoogleLoginFFI.invokeGoogleSignIn(silentSignIn, accountName, fn);
		// The first element is nil and the second is status 0.
		return new Object[] { LuaNil.nil, new Double(0) };
	}

	public final Object[] googleUserSignOutForAndroid(Boolean silentSignIn, String accountName, Function fn) {
		// true makes GoogleSignInActivity sign out, whatever the script passes.
		GoogleLoginFFI.invokeGoogleSignIn(true, accountName, fn);
		return new Object[] { LuaNil.nil, new Double(0) };
	}

	public final Object[] googleUserSignUpCancel(Boolean silentSignIn, String accountName, Function fn) {
		// Cancelling signs the account out rather than starting a sign-in.
		GoogleLoginFFI.invokeGoogleSignIn(true, accountName, fn);
		return new Object[] { LuaNil.nil, new Double(0) };
	}
}
