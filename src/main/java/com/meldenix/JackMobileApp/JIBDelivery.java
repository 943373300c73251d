/*
 * Main activity built on KonyMain. It keeps a static reference to the latest instance and sends
 * search intents into the recent-suggestions store and SearchDataAdapter.
 */
package com.meldenix.JackMobileApp;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.solvavo.android.KonyMain;
import com.solvavo.search.SearchDataAdapter;

public class JIBDelivery extends KonyMain {
    private static JIBDelivery context;

    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getActivityContext already returns this instance
        // while the base class sets up.
        context = this;
        super.onCreate(savedInstanceState);
    }

    public static JIBDelivery getActivityContext() {
        return context;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            String key = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            // Uses the provider's own AUTHORITY and MODE, so saved queries land where the provider
            // reads them, with key stored as the second line.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    JIBDeliverySearchSuggestionProvider.AUTHORITY, JIBDeliverySearchSuggestionProvider.MODE);
            suggestions.saveRecentQuery(query, key);
            SearchDataAdapter.getInstance().raiseOnDoneCallback(query, key);
        } else {
            super.onNewIntent(intent);
        }
    }

    public int getAppSourceLocation() {
        return 2;
    }
}
