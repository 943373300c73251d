/*
 * Serves a single-row SQLite table, owned by CreateDBHelper, through a ContentProvider so the
 * stored token can be read by content URI, and offers static helpers to save, read and delete that
 * token. Saving goes straight through the CreateDBHelper singleton, while reading goes back
 * through the content resolver to query, which returns row 1 only when the selection names the
 * identifier column. The static db connection is shared by onCreate, query and deleteToken.
 */
package com.wellato.tokenUtils;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyMain;

public class ContentProviderHelper extends ContentProvider {

    /*****************************************************************
     * Constants
     *****************************************************************/
    public static final String AUTHORITY = "com.wellato.appdata.sso";

    public static final String BASE_PATH = "ContainerDataDb";

    public static final String TABLE_CONTAINER = CreateDBHelper.TABLE_CONTAINER;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH);

    /** SQLI lite database connection */
    private static SQLiteDatabase db = null;

    private final String TAG = this.getClass().getSimpleName();

    /* (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero rows and changes nothing; removal goes through deleteToken instead.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the mdprint value is taken from values; insertContainerAppEntry writes it into row
        // 1, inserting or updating as needed.
        CreateDBHelper insObj = CreateDBHelper.getInstance(getContext());
        insObj.insertContainerAppEntry(values.getAsString(
                CreateDBHelper.COLUMN_CONTAINER_PRINT));
        // No row URI is returned, even when the write succeeded.
        return null;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public synchronized boolean onCreate() {
        // Caches the writable connection in the static db; a false result tells Android the
        // provider failed to load.
        db = CreateDBHelper.getInstance(getContext()).getDbWritableDatabase();
        return db != null;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            // Any other URI, or a null selection, leaves the cursor null.
            if (uri != null
                    && CONTENT_URI.equals(uri)
                    && selection != null) {
                // Reopens through KonyMain's app context when the shared connection was never set
                // or has since been closed.
                if ((db == null)
                        || !db.isOpen()) {
                    Log.i(
                            TAG,
                            "db is closed");
                    db = CreateDBHelper.getInstance(
                            KonyMain.getAppContext()).getDbWritableDatabase();
                }
                // The selection acts as a key, not SQL: only "identifier" in any case triggers a
                // read, and that read always targets S_NO=1, whatever the projection, arguments or
                // sort order.
                if (selection.length() > 0
                        && selection.equalsIgnoreCase(CreateDBHelper.COLUMN_CONTAINER_IDENTIFIER)) {
                    String whereClause = CreateDBHelper.COLUMN_SNO + "=" + 1;
                    cursor = db.query( CreateDBHelper.TABLE_CONTAINER, null, whereClause, null, null, null, null);
                }
            }
        } catch (Exception e) {
            // Errors are logged and come back as a null cursor instead of an exception.
            Log.i(TAG, "error occured in retrieving cursor object ::" + e.toString());
        }
        return cursor;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static String getToken(Context context) {
        String value = null;
        try {
            // Errors are printed and yield null, the same result as having no saved token.
            value = readContainerLessEssentialData(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean saveToken(Context context, String token) {
        CreateDBHelper insObj = CreateDBHelper.getInstance(context);
        return insObj.insertContainerAppEntry(token);
    }

    public static boolean deleteToken(Context context) {
        CreateDBHelper insObj = CreateDBHelper.getInstance(context);
        return insObj.deleteContainerAppEntry(db, null, null);
    }


    /**
     * Reads through the resolver, passing the identifier column name as the selection so query
     * returns row 1.
     */
    public static String readContainerLessEssentialData(Context context) throws Exception{
        String token = null;
        ContentProviderClient cpc = context.getContentResolver()
                .acquireContentProviderClient(CONTENT_URI);
        if(cpc != null) {
            Cursor cur = cpc.query(CONTENT_URI, null, CreateDBHelper.COLUMN_CONTAINER_IDENTIFIER, null, null);
            // An empty table leaves the token null; otherwise the first row's mdprint column holds
            // it.
            if(cur!=null&&cur.getCount() > 0){
                cur.moveToFirst();
                token = cur.getString(cur.getColumnIndex(CreateDBHelper.COLUMN_CONTAINER_PRINT));
            }
            if (cur != null) cur.close();
            cpc.release();
        }
        return token;
    }
}
