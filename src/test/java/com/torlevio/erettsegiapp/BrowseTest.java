/*
 * Robolectric tests that tap through the browse screens, subject to level to year to period to
 * language to sheet, using App.open against the sample database. Before each test, two done-marker
 * files are created. The tests then check that each list shows, next to every entry, how many
 * markers lie below it. One test also checks that a period whose node holds the sheet itself, or
 * has a single language, opens the sheet directly.
 */
package com.torlevio.erettsegiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Before
    public void markSheetsDone() throws IOException {
        // Marker names join subject, level, year, period and language with underscores. A sheet
        // without a language, like the Matematika one, ends in "_.txt".
        File kesz = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kesz");
        // createNewFile does not create missing parent directories, so kesz has to exist first.
        kesz.mkdirs();
        new File(kesz, "Matematika_Közép_2021_Tavasz (május)_.txt").createNewFile();
        new File(kesz, "Fizika_Közép_2021_Tavasz (május)_Magyar.txt").createNewFile();
    }

    @Test
    public void subjectOpensItsLevelsUnderItsTitleAndIcon() {
        SzintekActivity levels = App.open(SzintekActivity.class, "Matematika");
        assertEquals("Matematika", levels.getTitle());
        ImageView icon = levels.findViewById(R.id.szintekImageView);
        // The icon is set as the view's background and is checked by the resource it was created
        // from.
        assertEquals(R.drawable.maths, shadowOf(icon.getBackground()).getCreatedFromResId());
        assertEquals(Arrays.asList("Emelt", "Közép"), App.rows(levels));
    }

    @Test
    public void levelOpensItsYearsWithTheirDoneCounts() {
        EvekActivity years = App.open(EvekActivity.class, "Matematika", "Közép");
        // Only the 2021 Matematika Közép spring sheet has a marker, so 2021 counts 1 and 2020
        // counts 0.
        assertEquals(Arrays.asList("2020 0", "2021 1"), App.rows(years));
    }

    @Test
    public void yearOpensItsPeriodsWithTheirDoneCounts() {
        IdoszakActivity periods = App.open(IdoszakActivity.class, "Fizika", "Közép", "2021");
        // The Fizika spring marker is the Magyar one, so spring counts 1 and autumn 0.
        assertEquals(Arrays.asList("Tavasz (május) 1", "Ősz (október) 0"), App.rows(periods));
    }

    @Test
    public void periodOpensItsLanguagesOrItsSheet() {
        NyelvActivity languages = App.open(NyelvActivity.class, "Fizika", "Közép", "2021", "Tavasz (május)");
        assertEquals(Arrays.asList("Angol 0", "Magyar 1"), App.rows(languages));
        // Keeps the language list's lifecycle so it can be restarted after the sheet removes its
        // marker.
        ActivityController<? extends Activity> list = App.controller;
        App.tap(languages, "Magyar");
        Intent sheet = shadowOf(languages).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("file:stubs/feladat.pdf", sheet.getStringExtra("LINK1"));
        assertEquals("Magyar", sheet.getStringExtra("nyelv"));
        // Back from the sheet, unmarked as done, the list counts the sheets that are done now.
        shadowOf(Robolectric.buildActivity(PdfActivity.class, sheet).setup().get()).clickMenuItem(R.id.ready_2);
        // Restarting the list makes it recount. The Magyar marker is gone, so both languages now
        // show 0.
        list.pause().stop().restart().resume();
        assertEquals(Arrays.asList("0", "0"), NyelvActivity.counts);

        // The Matematika period node holds the sheet itself, so tapping the period opens
        // PdfActivity with no language list in between.
        App.open(PdfActivity.class, "Matematika", "Közép", "2021", "Tavasz (május)");
        assertEquals("file:stubs/matematika.pdf", PdfActivity.link1);
        assertEquals("file:stubs/megoldas.pdf", PdfActivity.link2);

        // The autumn Fizika period has only one language, so its list starts the sheet by itself
        // and selects that language.
        NyelvActivity single = App.open(NyelvActivity.class, "Fizika", "Közép", "2021", "Ősz (október)");
        assertTrue(App.next(single) instanceof PdfActivity);
        assertEquals("Magyar", NyelvActivity.selectedName);
    }
}
