package com.solvavo.search;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Connects the search activities and suggestion providers to the app's scripts: the script side
 * sets the callbacks and the suggestion rows (a table of tables with text1, text2 and extraData).
 */
public class SearchDataAdapter {
    private static final String TAG = "SearchDataAdapter";
    private static final SearchDataAdapter instance = new SearchDataAdapter();

    public Function onDoneCallback;
    public Function onTextChangeCallback;
    public LuaTable rows = new LuaTable();

    public static SearchDataAdapter getInstance() {
        return instance;
    }

    public void raiseOnDoneCallback(String query, String extraData) {
        raise(onDoneCallback, query, extraData);
    }

    public void raiseOnTextChangeCallback(String text) {
        raise(onTextChangeCallback, text);
    }

    /** The rows whose first line contains the text, with the SearchManager suggestion columns. */
    public Cursor getDataCursor(String text) {
        MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA, SearchManager.SUGGEST_COLUMN_QUERY });
        String lowerText = text.toLowerCase();
        for (Object item : rows.list) {
            LuaTable row = (LuaTable) item;
            String text1 = String.valueOf(row.getTable("text1"));
            if (text1.toLowerCase().contains(lowerText)) {
                cursor.addRow(new Object[] { cursor.getCount(), text1, row.map.get("text2"), row.map.get("extraData"), text1 });
            }
        }
        return cursor;
    }

    private static void raise(Function callback, Object... args) {
        if (callback == null) {
            return;
        }
        try {
            callback.execute(args);
        } catch (Exception e) {
            Log.e(TAG, "search callback failed", e);
        }
    }
}
