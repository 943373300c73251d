/*
 * A content provider for search suggestions: empty query text returns the stored recent-query
 * history, and any other text goes to SearchDataAdapter, which is notified of the change and
 * supplies the result cursor.
 */
package com.meldenix.JackMobileApp;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.search.SearchDataAdapter;

public class JIBCertificateSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.meldenix.JackMobileApp.JIBCertificateSuggestionProvider";
    /**
     * Two-line mode keeps the extra data that the activity saves as a second line under each
     * recent query.
     */
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    private SearchDataAdapter mSearchAdapter;
    
    public JIBCertificateSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	Cursor cursor;
    	if (selectionArgs != null && selectionArgs[0].equals("")) {
    		cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);  		
    	} else {
			// The adapter is fetched on the first non-empty query and reused after that.
			if (mSearchAdapter == null) {
				mSearchAdapter = SearchDataAdapter.getInstance();
			}
			mSearchAdapter.raiseOnTextChangeCallback(selectionArgs[0]);
			cursor = mSearchAdapter.getDataCursor(selectionArgs[0]);
    	}
		return cursor;
		
    }
}
