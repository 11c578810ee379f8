package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.torlevio.erettsegiapp.PdfActivity;
import com.torlevio.erettsegiapp.R;
import com.torlevio.erettsegiapp.TextEditDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * The task sheet's tab: downloads LINK1 to PdfActivity.feladatPath and shows it. In edit mode a
 * tap on the page opens TextEditDialog for a new note there, or for the note tapped; the notes of
 * the page shown are drawn on it, and saveWithPermission() writes them into a copy of the sheet.
 */
public class PdfEditFragment extends Fragment implements OnDrawListener, OnTapListener {
    /** The notes of each page of the sheet. */
    public static ArrayList<ArrayList<TextAnnotation>> textEdits = new ArrayList<>();
    /** The notes of the page shown, as the draw listener last drew them; taps are found among them. */
    public static ArrayList<TextAnnotation> drawEdits = new ArrayList<>();
    /** The index of the tapped note in the notes of the page shown, -1 for a new note. */
    public static int selectedIndex = -1;
    public static PDFView pdfView;
    /** Where a new note goes. */
    public static PointF tempPoint = new PointF();
    public static SlidingUpPanelLayout slidingLayout;
    public static Button fullscreenButton;
    public static boolean editMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_edit, container, false);
        slidingLayout = view.findViewById(R.id.slidingLayout);
        // The panel stays hidden until toggleEditMode() turns edit mode on.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        fullscreenButton = view.findViewById(R.id.fullscreenButton);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides or shows the action bar and PdfActivity.tabLayout together, following the
                // action bar's current state.
                ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
                if (actionBar.isShowing()) {
                    actionBar.hide();
                    PdfActivity.tabLayout.setVisibility(View.GONE);
                } else {
                    actionBar.show();
                    PdfActivity.tabLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        pdfView = view.findViewById(R.id.pdfView);
        // The viewer is configured now, but load() is called only after the download has written
        // the file.
        PDFView.Configurator configurator = pdfView.fromFile(new File(PdfActivity.feladatPath)).onDraw(this).onTap(this);
        show(PdfActivity.link1, PdfActivity.feladatPath, new Runnable() {
            @Override
            public void run() {
                configurator.load();
                // Resets the notes for this sheet, with one empty list per page, so a page's notes
                // are found at its index.
                textEdits.clear();
                drawEdits.clear();
                for (int i = 0; i < pdfView.getPageCount(); i++) {
                    textEdits.add(new ArrayList<>());
                }
            }
        });
        return view;
    }

    /** Downloads link to path on a worker thread, then runs show on the main thread. */
    static void show(String link, String path, Runnable show) {
        // The download runs off the main thread, and the result is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(link).openStream()) {
                    // A file left by an earlier download at path is overwritten.
                    Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
                    // This is posted only after a complete copy. On failure, show never runs and
                    // the error is only logged.
                    new Handler(Looper.getMainLooper()).post(show);
                } catch (IOException e) {
                    Log.e("PdfEditFragment", "Could not download " + link, e);
                }
            }
        }).start();
    }

    /** Edit mode: the pager doesn't swipe, so taps go to the page, and the panel shows. */
    public static void toggleEditMode() {
        editMode = !editMode;
        PdfActivity.viewPager.setEnableSwipe(!editMode);
        // The panel is collapsed (visible) in edit mode and hidden otherwise.
        slidingLayout.setPanelState(editMode ? SlidingUpPanelLayout.PanelState.COLLAPSED
                : SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    public static void resetEditState() {
        // Only the flag is cleared; the pager's swipe setting and the panel keep their state.
        editMode = false;
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
        // Rebuilt on every draw, so drawEdits holds exactly the notes of the page last drawn, and
        // selectedIndex indexes into it.
        drawEdits.clear();
        // Skips pages with no list, for example when the page count is larger than the number of
        // lists.
        if (displayedPage < textEdits.size()) {
            for (TextAnnotation note : textEdits.get(displayedPage)) {
                canvas.drawText(note.text, note.x, note.y, note.paint);
                drawEdits.add(note);
            }
        }
    }

    @Override
    public boolean onTap(MotionEvent event) {
        if (!editMode) {
            // Returning false leaves the tap to the viewer when not editing.
            return false;
        }
        // Stays -1 unless a note's bounds contain the tap. When notes overlap, the last one in the
        // list wins.
        selectedIndex = -1;
        for (int i = 0; i < drawEdits.size(); i++) {
            if (drawEdits.get(i).bounds.contains(event.getX(), event.getY())) {
                selectedIndex = i;
            }
        }
        // Where the dialog puts the note if it makes a new one.
        tempPoint = new PointF(event.getX(), event.getY());
        // The dialog opens with empty text for a new note and with the note's text for a tapped
        // one.
        new TextEditDialog(selectedIndex == -1 ? "" : drawEdits.get(selectedIndex).text)
                .show(getParentFragmentManager(), "TextEditDialog");
        return true;
    }

    /**
     * Writes the task sheet with its notes to the public Download folder, named after the sheet;
     * without the storage permission it asks for it and writes nothing.
     */
    public void saveWithPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1. Nothing is written on this call, so saving must be started again
            // after the grant.
            ActivityCompat.requestPermissions(requireActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        // PDFBox's resource loader must be set up before fonts or documents are loaded.
        PDFBoxResourceLoader.init(requireContext());
        try (PDDocument document = PDDocument.load(new File(PdfActivity.feladatPath))) {
            // Built-in fonts lack ő and ű.
            PDType0Font font = PDType0Font.load(document, PDFBoxResourceLoader.getStream(
                    "com/tom_roush/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
            for (int i = 0; i < textEdits.size(); i++) {
                // Page i of the document pairs with textEdits.get(i).
                PDPage page = document.getPage(i);
                PDRectangle box = page.getMediaBox();
                // Notes are placed in the view's pixels; the page is as wide as the view.
                float scale = box.getWidth() / pdfView.getWidth();
                // APPEND with compress and resetContext both true: the notes are drawn over the
                // existing content, starting from a reset graphics state.
                try (PDPageContentStream stream = new PDPageContentStream(document, page,
                        PDPageContentStream.AppendMode.APPEND, true, true)) {
                    for (TextAnnotation note : textEdits.get(i)) {
                        int color = note.paint.getColor();
                        stream.beginText();
                        stream.setFont(font, note.paint.getTextSize() * scale);
                        // PDF color channels run from 0 to 1, so 255 becomes 1.0. The paint's
                        // alpha is not used.
                        stream.setNonStrokingColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
                        // View y grows downward and PDF y upward. With y = 100 px, scale 0.5 and
                        // an 842 pt top, the baseline is at 792.
                        stream.newLineAtOffset(box.getLowerLeftX() + note.x * scale, box.getUpperRightY() - note.y * scale);
                        stream.showText(note.text);
                        stream.endText();
                    }
                }
            }
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The Download folder may not exist yet. If creating it fails, the save below throws.
            directory.mkdirs();
            // The file is named after the sheet: "x.txt" becomes "x.pdf".
            document.save(new File(directory, PdfActivity.fileName.replace(".txt", ".pdf")));
        } catch (IOException e) {
            // Any failure here is only logged.
            Log.e("PdfEditFragment", "Could not save " + PdfActivity.fileName, e);
        }
    }
}
