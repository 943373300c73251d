/*
 * An activity built on KonyMain that keeps a static handle to its most recently created instance
 * and intercepts search intents. A search query is saved to recent suggestions along with its
 * extra data, then handed to SearchDataAdapter's done callback. Any other intent goes to the
 * superclass.
 */
package com.meldenix.JackMobileApp;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.solvavo.android.KonyMain;
import com.solvavo.search.SearchDataAdapter;

public class JIBCertificate extends KonyMain { 
	
    private static JIBCertificate context;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so anything reached from the superclass's creation that calls
        // getActivityContext already gets this instance.
        context = this;
        super.onCreate(savedInstanceState);
    }
    
	public static JIBCertificate getActivityContext() {
		return context;
	}
	
	public int getAppSourceLocation() {
		return 2;
	}

    @Override
    public void onNewIntent(Intent intent) {
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	String query = intent.getStringExtra(SearchManager.QUERY);
        	String extraData = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
        	// Uses the same authority and mode that the provider passes to setupSuggestions, so
        	// the saved query lands in the store that the provider reads.
        	SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, JIBCertificateSearchSuggestionProvider.AUTHORITY, JIBCertificateSearchSuggestionProvider.MODE);
        	suggestions.saveRecentQuery(query, extraData);
        	SearchDataAdapter.getInstance().raiseOnDoneCallback(query, extraData);
        }
        else {
        	super.onNewIntent(intent);
        }
    }	
}
