/*
 * Wraps native calendar functions as static calls. Each call looks up its function id by name and
 * hands the arguments to a Library that is created once.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.libintf.Library;

import java.util.HashMap;

import internal.CalendarLibraryFactory;
import internal.FunctionIdMap;

public class Calendar {
  private static HashMap<String, Integer> functionIds;
  private static final String libraryName = "CalendarNative";
  private static Library library = null;

  private Calendar() {
  }

  /**
   * Leaves an existing library untouched, so repeat calls are no-ops. It must run before clear, or
   * library is still null.
   */
  static void ensureLoaded() { 
	  if (library == null) {
		  library = CalendarLibraryFactory.create();
		  functionIds = FunctionIdMap.create(library);
	  }
	}

  public static void clear(Object[] arg) {
    library.execute(functionIds.get("clear").intValue(), arg);
  }
}
