/*
 * Supplies search suggestions. Empty text returns the stored recent queries, and other text goes
 * to SearchDataAdapter, which is notified of the change and supplies the cursor.
 */
package com.meldenix.JackMobileApp;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.search.SearchDataAdapter;

public class JIBDeliverySearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = "com.meldenix.JackMobileApp.JIBDeliverySuggestionProvider";
    /**
     * Two-line mode also stores the second value passed to saveRecentQuery, which is the key from
     * JIBDelivery.
     */
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    private SearchDataAdapter mSearchAdapter;

    public JIBDeliverySearchSuggestionProvider() {
        super();
        setupSuggestions(AUTHORITY, MODE);
    }


    /**
     * This method is called to query the suggestions.
     *
     * @return Cursor instance for each suggestion.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // An empty first argument means no text has been typed yet, so the base class returns the
        // recent queries.
        if (null != selectionArgs && selectionArgs[0].equals("")) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        } else {
            // Fetched on the first query with text and reused after that.
            if (mSearchAdapter == null) {
                mSearchAdapter = SearchDataAdapter.getInstance();
            }
            mSearchAdapter.raiseOnTextChangeCallback(selectionArgs[0]);
            return mSearchAdapter.getDataCursor(selectionArgs[0]);
        }
    }
}
