/*
 * Inflates the solution tab, keeps its PDF view in a static field and starts the shared download
 * of the solution file.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.torlevio.erettsegiapp.PdfActivity;
import com.torlevio.erettsegiapp.R;

import java.io.File;

/** The solution's tab: downloads LINK2 to PdfActivity.megoldasPath and shows it. */
public class SolutionFragment extends Fragment {
    public static PDFView solutionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solution, container, false);
        solutionView = view.findViewById(R.id.solutionView);
        // fromFile is evaluated now, before the file exists. The bound load runs on the main
        // thread only after the download succeeds, so a failed download leaves the view empty.
        PdfEditFragment.show(PdfActivity.link2, PdfActivity.megoldasPath, solutionView.fromFile(new File(PdfActivity.megoldasPath))::load);
        return view;
    }
}
