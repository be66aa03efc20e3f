/*
 * Tests HistoryDatabase ordering, duplicates, quoting and removal, and the HistoryActivity list
 * built from it. Each test starts from a fresh database made by clearing the class's static
 * fields.
 */
package com.raltevo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bktranslator.english.spanish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private HistoryDatabase database;

    /** HistoryDatabase keeps its instance in statics, which outlive each test's application. */
    static HistoryDatabase freshDatabase() {
        // Both statics are cleared, so getInstance below builds a new database for the current
        // application.
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(HistoryDatabase.class, "database", null);
        return HistoryDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() {
        database = freshDatabase();
    }

    @Test
    public void aWordAddedAgainMovesToTheTopAndQuotesAreKept() {
        database.addWord("hola@@hello");
        // The apostrophe must survive the round trip through the store and later removal.
        database.addWord("it's@@es");
        database.addWord("hola@@hello");
        // Re-adding "hola@@hello" moves it to the top without a duplicate, so there are 2 entries,
        // newest first.
        assertEquals(List.of("hola@@hello", "it's@@es"), database.getRecentWords(100));
        database.removeWord("it's@@es");
        assertEquals(List.of("hola@@hello"), database.getRecentWords(100));
    }

    @Test
    public void historyListsNewestFirstDeletesAndGoesUp() {
        database.addWord("hola@@hello");
        database.addWord("mundo@@world");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_history);
        // Makes the ListView create its child views so getChildAt(0) returns the first row.
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        // The row shows each side of the "@@" separator in its own field.
        assertEquals("mundo", ((TextView) first.findViewById(R.id.tv_source)).getText().toString());
        assertEquals("world", ((TextView) first.findViewById(R.id.tv_translate)).getText().toString());
        assertEquals(2, list.getCount());

        // Delete removes the row from both the adapter and the database.
        first.findViewById(R.id.bt_delete).performClick();
        assertEquals(1, list.getCount());
        assertEquals("hola@@hello", list.getItemAtPosition(0));
        assertEquals(List.of("hola@@hello"), database.getRecentWords(100));

        // The home button finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
