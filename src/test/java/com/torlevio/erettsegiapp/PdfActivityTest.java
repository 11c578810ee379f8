/*
 * Robolectric tests for the sheet screen. They run with native graphics so PDFs render and a drawn
 * page can be read pixel by pixel. Each test reaches a sheet by tapping through the lists with
 * App.open, then waits until the task and solution views both show their one page. The tests cover
 * the download into files, the done markers, audio playback, text notes drawn and deleted on the
 * page, and the save prompt when leaving an edited sheet. Most checks read static fields of
 * PdfActivity, PdfEditFragment, SolutionFragment and the list activities.
 */
package com.torlevio.erettsegiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.ui.PdfEditFragment;
import app.ui.SolutionFragment;
import app.ui.TextAnnotation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfActivityTest {
    /**
     * The Matematika spring node holds its sheet directly, so this path has no language step.
     */
    private static final String[] MATHS = {"Matematika", "Közép", "2021", "Tavasz (május)"};

    /** Opens the sheet at path as the app does, and waits until both of its PDFs are shown. */
    private static PdfActivity open(String... path) {
        // The static views are cleared so the wait below only succeeds once this sheet has created
        // and filled its own views.
        PdfEditFragment.pdfView = null;
        SolutionFragment.solutionView = null;
        PdfActivity sheet = App.open(PdfActivity.class, path);
        // Each sample PDF has one page, so a page count of 1 on both views means both documents
        // are loaded and shown.
        App.waitFor(() -> PdfEditFragment.pdfView.getPageCount() == 1 && SolutionFragment.solutionView.getPageCount() == 1);
        return sheet;
    }

    /** Taps the task page at x, y and answers the dialog that opens with its button. */
    private static void tapAndAnswer(float x, float y, String text, int button) {
        // A down and an up event at the same point make a tap on the task page.
        PdfEditFragment.pdfView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        PdfEditFragment.pdfView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Running the main looper lets the dialog that the tap opens be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textInput)).setText(text);
        // BUTTON_POSITIVE applies the text, and BUTTON_NEGATIVE is the Törlés button, which exists
        // only while a note is selected.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsBothPdfsAndShowsThemInTheirTabs() throws Exception {
        PdfActivity sheet = open(MATHS);
        // The files saved at feladatPath and megoldasPath match the sample PDFs byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/matematika.pdf")), Files.readAllBytes(Paths.get(PdfActivity.feladatPath)));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/megoldas.pdf")), Files.readAllBytes(Paths.get(PdfActivity.megoldasPath)));
        assertEquals("Feladatlap", PdfActivity.tabLayout.getTabAt(0).getText());
        assertEquals("Megoldás", PdfActivity.tabLayout.getTabAt(1).getText());
        // The Matematika sheet gets no audio item, unlike the Angol sheet in the audio test below.
        assertFalse(shadowOf(sheet).getOptionsMenu().findItem(R.id.mp3).isVisible());
    }

    @Test
    public void doneMarkerRaisesAndLowersTheCounts() {
        PdfActivity sheet = open("Fizika", "Közép", "2021", "Tavasz (május)", "Magyar");
        // The marker is kesz/fileName under the app's files directory, the same place BrowseTest
        // creates its markers.
        File marker = new File(sheet.getFilesDir(), "kesz/" + PdfActivity.fileName);
        // Marking the sheet done creates the marker and raises by one the count of the selected
        // entry in the year, period and language lists, which go from 0 to 1 here because this
        // class creates no markers beforehand.
        shadowOf(sheet).clickMenuItem(R.id.ready_1);
        assertTrue(marker.exists());
        assertEquals("1", EvekActivity.counts.get(EvekActivity.selectedIndex));
        assertEquals("1", IdoszakActivity.counts.get(IdoszakActivity.selectedIndex));
        assertEquals("1", NyelvActivity.counts.get(NyelvActivity.selectedIndex));
        // Unmarking deletes the file and lowers the same three counts back to 0.
        shadowOf(sheet).clickMenuItem(R.id.ready_2);
        assertFalse(marker.exists());
        assertEquals("0", EvekActivity.counts.get(EvekActivity.selectedIndex));
        assertEquals("0", IdoszakActivity.counts.get(IdoszakActivity.selectedIndex));
        assertEquals("0", NyelvActivity.counts.get(NyelvActivity.selectedIndex));
    }

    @Test
    public void audioPlaysWithItsControllerAndStopsWhenPressedAgain() {
        // Registering a 60-second length for the sample file lets the shadow player prepare it. An
        // unknown data source would fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:stubs/hang.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Players fail in a wrong state as a device's do.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        PdfActivity sheet = open("Angol", "Közép", "2021", "Tavasz (május)");
        shadowOf(sheet).clickMenuItem(R.id.mp3);
        // Running the main looper lets preparation finish and playback start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.mediaPlayer.isPlaying());
        assertTrue(PdfActivity.controllerView.isShowing());
        // A second click on the same item stops playback and hides the controller.
        shadowOf(sheet).clickMenuItem(R.id.mp3);
        assertFalse(sheet.mediaPlayer.isPlaying());
        assertFalse(PdfActivity.controllerView.isShowing());

        // Leaving the app stops the audio; back in it, the item plays it again.
        shadowOf(sheet).clickMenuItem(R.id.mp3);
        // Pausing and stopping the screen stops the audio. After the restart, one click is enough
        // to start it again.
        App.controller.pause().stop().restart().resume();
        shadowOf(sheet).clickMenuItem(R.id.mp3);
        assertTrue(sheet.mediaPlayer.isPlaying());
    }

    /** Lets the sliding panel move, as frames do, until it comes to rest. */
    private static PanelState panel() {
        // One hundred steps of 20 ms give the panel two seconds of animation time to settle.
        for (int frame = 0; frame < 100; frame++) {
            PdfEditFragment.slidingLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return PdfEditFragment.slidingLayout.getPanelState();
    }

    @Test
    public void notesAreWrittenDrawnOnTheirPageAndDeleted() {
        PdfActivity sheet = open(MATHS);
        shadowOf(sheet).clickMenuItem(R.id.edit);
        // Turning edit mode on brings the panel up in its collapsed state.
        assertEquals(PanelState.COLLAPSED, panel());
        tapAndAnswer(100, 200, "Jó válasz", DialogInterface.BUTTON_POSITIVE);
        // textEdits is indexed first by page, then by note, so this is the first note on page 0.
        TextAnnotation note = PdfEditFragment.textEdits.get(0).get(0);
        assertEquals("Jó válasz", note.text);

        // The view is drawn into a 320 × 600 bitmap. Every pixel inside the note's bounds that is
        // not fully transparent counts as ink, so at least one must be inked.
        Bitmap page = Bitmap.createBitmap(320, 600, Bitmap.Config.ARGB_8888);
        PdfEditFragment.pdfView.draw(new Canvas(page));
        int inked = 0;
        for (int x = (int) note.bounds.left; x < note.bounds.right; x++) {
            for (int y = (int) note.bounds.top; y < note.bounds.bottom; y++) {
                inked += Color.alpha(page.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(inked > 0);

        // Tapping the note's centre selects it, so the dialog offers Törlés. Choosing it removes
        // the note from page 0.
        tapAndAnswer(note.bounds.centerX(), note.bounds.centerY(), "", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PdfEditFragment.textEdits.get(0).isEmpty());
        shadowOf(sheet).clickMenuItem(R.id.edit);
        // Turning edit mode off again hides the panel.
        assertEquals(PanelState.HIDDEN, panel());
    }

    /**
     * Set only by the back callback that the leaving test registers.
     */
    private boolean left;

    /** Presses back on a changed sheet and answers the dialog with button: whether the screen is left. */
    private boolean back(PdfActivity sheet, int button) {
        // Reset before each press so that every call reports only its own outcome.
        left = false;
        sheet.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return left;
    }

    @Test
    public void leavingAChangedSheetAsksWhetherToSaveIt() throws Exception {
        PdfActivity sheet = open(MATHS);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                PdfActivity.fileName.replace(".txt", ".pdf"));
        // The callback is added last, so a back press the sheet does not consume itself reaches
        // it, which the tests read as leaving the screen.
        sheet.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                left = true;
            }
        });
        shadowOf(sheet).clickMenuItem(R.id.edit);
        // ő and ű are checked again in the saved PDF to show that these letters survive the save.
        tapAndAnswer(100, 200, "Jó válasz: őű", DialogInterface.BUTTON_POSITIVE);
        PdfEditFragment.slidingLayout.setPanelState(PanelState.EXPANDED);
        assertEquals(PanelState.EXPANDED, panel());
        // With the panel expanded, the first back press only collapses it. No save dialog is
        // answered here.
        sheet.onBackPressed();
        assertEquals(PanelState.COLLAPSED, panel());

        // The neutral button closes the dialog and keeps the screen open.
        assertFalse(back(sheet, DialogInterface.BUTTON_NEUTRAL));
        // The negative button leaves without writing a file.
        assertTrue(back(sheet, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(saved.exists());
        // Without the storage permission saving asks for it and writes nothing.
        assertTrue(back(sheet, DialogInterface.BUTTON_POSITIVE));
        assertFalse(saved.exists());
        // The save asked for write access to external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(sheet).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, saving writes the file to Downloads, named after fileName
        // with .txt replaced by .pdf.
        assertTrue(back(sheet, DialogInterface.BUTTON_POSITIVE));
        try (PDDocument document = PDDocument.load(saved)) {
            // The saved PDF's extracted text contains the note, accented letters included.
            assertTrue(new PDFTextStripper().getText(document).contains("Jó válasz: őű"));
        }
    }
}
