/*
 * Owns the SQLite database holding one table for the stored token, keyed by S_NO with the token in
 * mdprint. A lazily built singleton keeps the helper and its writable connection in static fields;
 * getInstance must run before the instance methods, which reach the connection through that
 * singleton. insertContainerAppEntry keeps one row by inserting row 1 into an empty table and
 * updating row 1 otherwise, and dbclose clears the singleton so the next getInstance reopens
 * everything.
 */
package com.wellato.tokenUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class CreateDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop and recreate the table, discarding the stored token.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String    DATABASE_NAME = "PrimaryAppDataInfo";

    /************************************************************************
     * container Table constants
     ************************************************************************/
    public static final String TABLE_CONTAINER        = "ContainerDataDb";
    public static final String COLUMN_SNO             = "S_NO";
    /**
     * Not a column of the created table; ContentProviderHelper.query treats this name as the
     * selection key that requests row 1.
     */
    public static final String COLUMN_CONTAINER_IDENTIFIER = "identifier";
    public static final String COLUMN_CONTAINER_PRINT = "mdprint";
    public static final String COLUMN_CONTAINER_USERID = "uid";
    public static final String COLUMN_CONTAINER_DEVICEID = "deviceid";

    /**
     * Builds a table with two columns: S_NO as an autoincrement integer primary key and mdprint as
     * TEXT.
     */
    private static final String DATABASE_CONTAINER_CREATE = "CREATE TABLE " + TABLE_CONTAINER
            + "(" + COLUMN_SNO  + " " +" INTEGER NOT NULL UNIQUE PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CONTAINER_PRINT    + " " + "TEXT );";

    /** debugging constant */
    public static final String TAG = "PrimaryAppDataDbCreate";

    /** the singleton instance */
    private static CreateDBHelper     dataDbCreate    = null;

    /** sqlite database instance */
    private SQLiteDatabase              sqliteDb        = null;

    public CreateDBHelper(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CONTAINER_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTAINER);
        onCreate(db);
    }

    /**
     * The first call's context builds the helper and opens its connection; later calls return that
     * instance and disregard their context argument.
     */
    public static CreateDBHelper getInstance(Context context) {
        if (dataDbCreate == null) {
            dataDbCreate = new CreateDBHelper(context);
            dataDbCreate.sqliteDb = dataDbCreate.getWritableDatabase();
        }
        return dataDbCreate;
    }

    /**
     * Closes the connection and helper, then clears the singleton; if getInstance never ran, the
     * null access throws and is only logged.
     */
    public static void dbclose() {

        try {
            dataDbCreate.sqliteDb.close();
            dataDbCreate.sqliteDb = null;
            dataDbCreate.close();
            dataDbCreate = null;

        } catch (Exception e) {
            Log.i( TAG,
                    "Exception Occured on closing PrimaryAppDataDbCreate ::" + e.toString());
        }
    }

    /**
     * Overridden only so the call is synchronized on this helper.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Refreshes the singleton's cached connection, so one that was closed is reopened before being
     * returned.
     */
    public SQLiteDatabase getDbWritableDatabase() {
        dataDbCreate.sqliteDb = dataDbCreate.getWritableDatabase();
        return dataDbCreate.sqliteDb;
    }
    public boolean deleteContainerAppEntry(SQLiteDatabase db ,String selection,String[] selectionArgs) {
        // delete returns the count of removed rows, zero or more, so the result is true whenever
        // it does not throw; a null selection removes all rows.
        int cnt = db.delete(TABLE_CONTAINER, selection, selectionArgs);
        return cnt >= 0;
    }


    public boolean insertContainerAppEntry(String mPrint) {
        boolean insertStatus = false;
        ContentValues values = new ContentValues();

        // A null print leaves the column out, so an update keeps the old value and an insert
        // stores NULL.
        if (mPrint != null)
            values.put( COLUMN_CONTAINER_PRINT, mPrint);
        try {
            // A failed count yields 0 and so leads to an insert attempt.
            if (fetchContainerEntryCount() <= 0) {
                // The one row is always row 1, where reads and updates look for it.
                values.put(COLUMN_SNO, 1);
                long id = dataDbCreate.sqliteDb.insert( TABLE_CONTAINER, null,
                        values);
                // insert returns -1 on failure, for example when row 1 already exists.
                if (id < 0) {
                    return insertStatus;
                }
            } else {
                dataDbCreate.sqliteDb.update( TABLE_CONTAINER, values, COLUMN_SNO + "="+ 1,
                        null);
            }
            insertStatus = true;
        } catch (Exception e) {
            Log.i( TAG,
                    "Exception Occured on inserting values of Entry ::"
                            + "ContainerDataDb" + "::" +e.toString());
        }
        return insertStatus;
    }
    /**
     * Counts rows with a compiled COUNT(*) on the singleton connection; any error is logged and
     * gives 0.
     */
    public long fetchContainerEntryCount() {
        long count = 0;

        try {

            String sql = "SELECT COUNT(*) FROM ContainerDataDb";
            SQLiteStatement statement = dataDbCreate.sqliteDb.compileStatement(sql);
            count = statement.simpleQueryForLong();
            statement.close();

        } catch (Exception e) {
            Log.i( TAG,
                    "exception Occured on row count ::"
                            +"ContainerDataDb row count ::" + e.toString());
        }
        return count;

    }
}
