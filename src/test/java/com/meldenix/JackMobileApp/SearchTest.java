/*
 * Checks search in two launcher activities through their suggestion providers and the
 * SearchDataAdapter singleton's script callbacks. An ACTION_SEARCH intent is expected to save the
 * query and its extra data as a recent suggestion and to call the done callback (handle 7) with
 * both. Text typed into a provider query is expected to raise the text-change callback (handle 8)
 * and answer the adapter's matching rows. Both activities share the adapter, so its callbacks and
 * rows are reset before each test.
 */
package com.meldenix.JackMobileApp;

import static app.AppTest.callback;
import static app.AppTest.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.search.SearchDataAdapter;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The adapter is a singleton, so fields set on it persist from one test to the next unless
     * they are reset.
     */
    private final SearchDataAdapter adapter = SearchDataAdapter.getInstance();

    @Before
    public void setCallbacks() {
        adapter.onDoneCallback = callback(7);
        adapter.onTextChangeCallback = callback(8);
        // Each test gets a fresh row table, so rows added in one test never show up in another.
        adapter.rows = new LuaTable();
    }

    @Test
    public void searchInJIBCertificateIsSavedAsRecentAndReachesDoneCallback() throws Exception {
        search(JIBCertificate.class, "burger", "store-1");

        // Empty typed text lists the saved recent queries, one per search, as query|extra.
        assertEquals(Arrays.asList("burger|store-1"), suggestions(JIBCertificateSearchSuggestionProvider.AUTHORITY, ""));
        assertEquals(Arrays.asList("executeJS function 7 callback 0 args [burger] [store-1]"), engineCalls());
    }

    @Test
    public void searchInJIBDeliveryIsSavedAsRecentAndOtherIntentsGoToKonyMain() throws Exception {
        ActivityController<JIBDelivery> delivery = search(JIBDelivery.class, "taco", "store-2");

        assertEquals(Arrays.asList("taco|store-2"), suggestions(JIBDeliverySearchSuggestionProvider.AUTHORITY, ""));
        assertEquals(Arrays.asList("executeJS function 7 callback 0 args [taco] [store-2]"), engineCalls());

        Intent other = new Intent(Intent.ACTION_VIEW);
        // A non-search intent is expected to become the activity's current intent rather than be
        // handled as a search.
        delivery.newIntent(other);
        assertSame(other, delivery.get().getIntent());
    }

    @Test
    public void typedTextRaisesTextChangeAndAnswersAdaptersRows() throws Exception {
        Robolectric.buildActivity(JIBDelivery.class).setup();
        adapter.rows.add(row("Jack's Burger", "Main St"));
        adapter.rows.add(row("Taco Bar", "Oak Ave"));

        // "burg" picks out the burger row even though it is neither a prefix of that row's first
        // line nor in the same case, and it leaves the taco row out.
        assertEquals(Arrays.asList("Jack's Burger|Main St"), suggestions(JIBDeliverySearchSuggestionProvider.AUTHORITY, "burg"));
        assertEquals(Arrays.asList("executeJS function 8 callback 0 args [burg]"), engineCalls());
    }

    private static LuaTable row(String text1, String text2) {
        LuaTable row = new LuaTable();
        row.setTable("text1", text1);
        row.setTable("text2", text2);
        return row;
    }

    private static <T extends Activity> ActivityController<T> search(Class<T> type, String query, String extra) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query).putExtra("intent_extra_data_key", extra));
        // Recent queries are saved on a background thread.
        for (int i = 0; i < 100 && suggestions(authority(type), "").isEmpty(); i++) {
            // The loop polls at most 100 times at 20 ms each, about two seconds in all, and stops
            // early once any recent suggestion appears.
            Thread.sleep(20);
        }
        return controller;
    }

    private static String authority(Class<?> type) {
        return type == JIBDelivery.class ? JIBDeliverySearchSuggestionProvider.AUTHORITY : JIBCertificateSearchSuggestionProvider.AUTHORITY;
    }

    /** The suggestions the provider answers for typed text, as "line1|line2". */
    private static List<String> suggestions(String authority, String text) {
        // This is the suggestion path under the provider's authority, the same URI the search
        // framework queries for suggestions.
        Uri uri = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> rows = new ArrayList<String>();
        // The typed text is the only selection argument, and try-with-resources closes the cursor
        // once it has been read.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[] { text }, null)) {
            while (cursor.moveToNext()) {
                // Both columns are looked up by the framework's standard suggestion names, so the
                // provider must answer both text columns.
                rows.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + "|"
                        + cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
            }
        }
        return rows;
    }
}
