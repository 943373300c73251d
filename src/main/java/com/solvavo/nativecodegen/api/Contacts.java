/*
 * Gives static access to a contacts Library. initialize builds the library once from the app
 * context, along with its name-to-id map. add, delete and find then each look up their id, forward
 * the argument array unchanged, and return the first value the library gives back.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import java.util.HashMap;

import internal.ContactsLibrary;
import internal.FunctionIdMap;

public class Contacts {
	private static Library library;
	private static HashMap<String, Integer> functionIds;
	private static final String libraryName = "ContactsLibNative";

	private Contacts() {
	};

	public static Object add(Object[] arg) {
		Object[] ret = library.execute(functionIds.get("add").intValue(), arg);
		return ret[0];
	}

	public static Object delete(Object[] arg) {
		Object[] ret = library.execute(functionIds.get("delete").intValue(),
				arg);
		// Unlike add and find, a null or empty result becomes LuaNil.nil instead of failing when
		// reading index 0.
		if (ret == null || ret.length == 0) {
			return LuaNil.nil;
		}
		return ret[0];
	}

	public static Object find(Object[] arg) {
		Object[] ret = library.execute(functionIds.get("find").intValue(), arg);
		return ret[0];
	}

	public static void initialize() {
		if (library == null) {
			library = new ContactsLibrary(KonyMain.getAppContext());
			functionIds = FunctionIdMap.create(library);
		}
	}
}
