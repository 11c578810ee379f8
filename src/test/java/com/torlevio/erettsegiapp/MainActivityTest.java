/*
 * Robolectric tests for the start screen. They cover the subject list with icons, the message
 * dialog that follows the site check, the felvi menu item driven by the database, the search item,
 * and the ad container. App.start answers site requests with a chosen HTTP status and waits for
 * the subject rows. App.withDatabase runs a check against a sample database with one text
 * replaced.
 */
package com.torlevio.erettsegiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsTheSubjectsWithTheirIconsAndClosesTheLoadingDialog() {
        // App.start returns once the subject rows are on screen.
        MainActivity main = App.start();
        assertEquals(Arrays.asList("Angol", "Fizika", "Matematika"), App.rows(main));
        ImageView icon = main.findViewById(R.id.subjectIcon);
        // The first row's icon view belongs to Angol, the first subject in the list.
        assertEquals(R.drawable.england, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The first dialog shown is closed by the time the subjects are listed.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    /** The message of the site check, or null when none is shown within a second. */
    private static String siteMessage(int status) {
        MainActivity main = App.start(status);
        // waitFor alone would fail after 10 s. This separate one-second limit lets a dialog that
        // never appears end the wait, so the method can return null.
        long end = System.currentTimeMillis() + 1000;
        App.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("InfoDialog") != null
                || System.currentTimeMillis() > end);
        DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InfoDialog");
        return info == null ? null : ((TextView) info.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void siteCheckTellsWhenTheSiteIsDownOrShowsTheMessage() {
        // Status 0 makes the connection throw and 500 is an error status. Both lead to a message
        // saying the site cannot be reached.
        assertTrue(siteMessage(0).contains("nem érhető el"));
        assertTrue(siteMessage(500).contains("nem érhető el"));
        // With status 200 the dialog shows the message text stored in the database.
        assertEquals("Sikeres felkészülést!", siteMessage(200));
        // With that stored message replaced by null, no info dialog is shown at all.
        App.withDatabase("Sikeres felkészülést!", "null", () -> assertNull(siteMessage(200)));
    }

    @Test
    public void felviItemFollowsTheDatabaseAndOpensTheStorePage() {
        MainActivity main = App.start();
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.felvi_button).isVisible());
        shadowOf(main).clickMenuItem(R.id.felvi_button);
        Intent store = shadowOf(main).getNextStartedActivity();
        // The item opens the app's page through the Play Store package.
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().contains("id=com.example.admin.felvi"));
        // With the database flag set to "false", a fresh start hides the item.
        App.withDatabase("\"ertek\": \"true\"", "\"ertek\": \"false\"",
                () -> assertFalse(shadowOf(App.start()).getOptionsMenu().findItem(R.id.felvi_button).isVisible()));
    }

    @Test
    public void searchItemOpensTheSearchScreen() {
        MainActivity main = App.start();
        shadowOf(main).clickMenuItem(R.id.search_button);
        assertTrue(App.next(main) instanceof KeresesActivity);
    }

    @Test
    public void bannerAndConsentRunThroughTheirStandIns() {
        FrameLayout ads = App.start().findViewById(R.id.adContainer);
        // The banner is added as the first child of the ad container.
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }
}
