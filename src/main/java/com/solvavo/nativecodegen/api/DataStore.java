/*
 * Gives static access to a data store Library. initialize must run before read, save or delete,
 * because each of them uses the library and the name-to-id map that initialize builds once from
 * the app context.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import java.util.HashMap;

import internal.DataStoreLibrary;
import internal.FunctionIdMap;

public class  DataStore {
	private static Library library;
	private static final String libraryName = "DataStoreLibNative";
	private static HashMap<String, Integer> functionIds;

	private DataStore() {}

	public static Boolean delete(Object[] arg) {
		Object[] lfunction_return = library.execute(functionIds.get("delete")
				.intValue(), arg);
		// The first returned value is cast to Boolean, so a result of any other type throws
		// ClassCastException.
		return (Boolean) lfunction_return[0];

	}

	public static void initialize() {
		if (library == null) {
			library = new DataStoreLibrary(KonyMain.getAppContext());
			functionIds = FunctionIdMap.create(library);
		}
	}

	public static Object read(Object[] arg) {
			Object[] ret = library
					.execute(functionIds.get("read").intValue(), arg);
			// A null or empty result yields LuaNil.nil, so the caller gets a script nil rather
			// than an index error.
			if (ret == null || ret.length == 0) {
				return LuaNil.nil;
			} else {
				return ret[0];
			}
	}

	public static Boolean save(Object[] arg) {
			Object[] lfunction_return = library.execute(functionIds.get("save")
					.intValue(), arg);
			// Same as delete: the first result must be a Boolean.
			return (Boolean) lfunction_return[0];
	}
}
