/*
 * Robolectric tests for the search screen, opened from the main menu. They check the five filter
 * spinners filled from the database, a search that finds one sheet and then none once the year is
 * narrowed, and a query too short to search. Each search types the query, taps the search button
 * and waits until either a toast or a new dialog appears. A dialog means results, whose list items
 * are read back.
 */
package com.torlevio.erettsegiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeresesActivityTest {
    /** Opens the search screen from the app's menu and waits for its five filters. */
    private static KeresesActivity open() {
        MainActivity main = App.start();
        shadowOf(main).clickMenuItem(R.id.search_button);
        KeresesActivity search = (KeresesActivity) App.next(main);
        // The language list always starts with "-Bármelyik", so a count above 1 means its database
        // keys have arrived.
        App.waitFor(() -> search.languageSpinner.getCount() > 1);
        return search;
    }

    /** Searches for query; the results that the list dialog shows, or null with the toast that says none. */
    private static List<String> search(KeresesActivity search, String query) {
        // The last dialog is kept so that the wait and the check below can tell a newly opened
        // result dialog from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        search.queryInput.setText(query);
        search.findViewById(R.id.btKeres).performClick();
        // A search ends in a toast when nothing is found or the query is refused, and in a new
        // list dialog when sheets match.
        App.waitFor(() -> ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog() != before);
        if (ShadowDialog.getLatestDialog() == before) {
            return null;
        }
        // The results are the items of the AlertDialog's list, read back in order.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> results = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            results.add(list.getAdapter().getItem(i).toString());
        }
        return results;
    }

    @Test
    public void fillsTheFiveFiltersFromTheDatabase() {
        KeresesActivity search = open();
        // Each filter's first entry is "-Bármelyik", followed by the keys from the database.
        assertEquals(Arrays.asList("-Bármelyik", "2020", "2021"), search.yearOptions);
        assertEquals(Arrays.asList("-Bármelyik", "Angol", "Fizika", "Matematika"), search.subjectOptions);
        assertEquals(Arrays.asList("-Bármelyik", "Emelt", "Közép"), search.levelOptions);
        assertEquals(Arrays.asList("-Bármelyik", "Tavasz (május)", "Ősz (október)"), search.periodOptions);
        assertEquals(Arrays.asList("-Bármelyik", "Angol", "Magyar"), search.languageOptions);
        // The spinner shows the same three entries as the option list.
        assertEquals(3, search.yearSpinner.getCount());
    }

    @Test
    public void findsTheSheetsWhoseTextHoldsTheQuery() {
        String query = "Háromszög területét, ha az ALAPJA 6 cm?";
        KeresesActivity search = open();
        // Only the 2021 Matematika Közép spring sheet holds the query, so it is the only path
        // returned.
        assertEquals(Arrays.asList("Matematika/Közép/2021/Tavasz (május)"), search(search, query));
        // Narrowing the year to 2020 leaves no sheet that holds the query, so only the "Nincs
        // találat." toast appears.
        search.yearSpinner.setSelection(search.yearOptions.indexOf("2020"));
        assertNull(search(search, query));
        assertEquals("Nincs találat.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortQueryOnlyAsksForTheText() {
        KeresesActivity search = open();
        assertNull(search(search, "abc"));
        assertEquals("Adja meg a feladat szövegét!", ShadowToast.getTextOfLatestToast());
        // No search runs for a query this short, so the shared result list stays empty.
        assertTrue(KeresesActivity.results.isEmpty());
    }
}
