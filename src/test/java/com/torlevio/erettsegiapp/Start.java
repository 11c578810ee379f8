package com.torlevio.erettsegiapp;

import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: MainActivity on the sample database, with no
 * connection to the exam site, and prints what its screen shows. The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity main = App.start();
        // The dialog is read at the end, so wait until it has been added; until then this tag
        // finds nothing.
        App.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("InfoDialog") != null);
        System.out.println("\n" + main.getTitle());
        // Every item of the options menu is printed, hidden ones too, so the output shows the
        // whole menu.
        for (int i = 0; i < shadowOf(main).getOptionsMenu().size(); i++) {
            MenuItem item = shadowOf(main).getOptionsMenu().getItem(i);
            System.out.println("  menu: " + item.getTitle() + (item.isVisible() ? "" : " (hidden)"));
        }
        for (String row : App.rows(main)) {
            System.out.println("  " + row);
        }
        DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InfoDialog");
        System.out.println("  dialog: " + ((TextView) info.getDialog().findViewById(android.R.id.message)).getText() + "\n");
    }
}
