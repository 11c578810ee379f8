/*
 * Searches the task PDFs picked out by the filter selections that KeresesActivity holds
 * statically, and looks for the query on one background thread. execute reads the database
 * snapshot from the view model on the calling thread and initialises PDFBox. It then starts the
 * thread, which walks every combination of selected subject, level, year and period. Each matching
 * sheet path is added to KeresesActivity.results. resultHandler gets message 0 when the walk is
 * over.
 */
package com.torlevio.erettsegiapp;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Looks, on a worker thread, through the task sheets of every selected subject, level, year and
 * period (and language, where the period is split by languages) for KeresesActivity.currentQuery,
 * adds each sheet that holds it to KeresesActivity.results, and hands them to the ResultHandler.
 */
public class SearchTask {
    /**
     * Receives the empty message 0 from the worker thread once the walk ends.
     */
    private final ResultHandler resultHandler;
    private final Context context;

    public SearchTask(ResultHandler resultHandler, Context context) {
        this.resultHandler = resultHandler;
        this.context = context;
    }

    public void execute() {
        // The snapshot is read here, before the thread starts, so the whole search walks the data
        // that was current when execute was called.
        final DataSnapshot subjectSnapshot = KeresesActivity.viewModel.getData().getValue();
        // PDFBox on Android must be initialised with a context before it loads documents or
        // extracts text, which the worker does right after this.
        PDFBoxResourceLoader.init(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (subjectSnapshot != null) {
                    search(subjectSnapshot);
                }
                // This is also sent when there is no snapshot, so the receiver hears the end of a
                // search even when results stayed unchanged.
                resultHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void search(DataSnapshot subjectSnapshot) {
        for (String subject : KeresesActivity.selectedSubjects) {
            for (String level : KeresesActivity.selectedLevels) {
                for (String year : KeresesActivity.selectedYears) {
                    for (String period : KeresesActivity.selectedPeriods) {
                        // For example, "Fizika", "Közép", "2021" and "Tavasz (május)" give
                        // "Fizika/Közép/2021/Tavasz (május)". Two subjects, one level, two years
                        // and one period give four lookups.
                        String path = subject + "/" + level + "/" + year + "/" + period;
                        DataSnapshot sheet = subjectSnapshot.child(path);
                        // A node with its own feladat child is one sheet. A node without it, but
                        // with a value, is split by language, and each selected language child is
                        // searched. A missing node is skipped.
                        if (sheet.child("feladat").getValue() != null) {
                            searchSheet(path, sheet);
                        } else if (sheet.getValue() != null) {
                            for (String language : KeresesActivity.selectedLanguages) {
                                if (sheet.child(language).getValue() != null) {
                                    searchSheet(path + "/" + language, sheet.child(language));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void searchSheet(String path, DataSnapshot sheet) {
        // Each sheet is downloaded from the URL stored under feladat and parsed in full.
        // Try-with-resources closes both the stream and the document, even when loading fails.
        try (InputStream in = new URL(sheet.child("feladat").getValue().toString()).openStream();
             PDDocument document = PDDocument.load(in)) {
            // The match is a plain substring test of the normalized page text against currentQuery
            // as stored. A query only matches if it is already in that same normalized form.
            if (KeresesActivity.normalize(new PDFTextStripper().getText(document)).contains(KeresesActivity.currentQuery)) {
                // The result has the form subject/level/year/period, with /language added for
                // sheets split by language.
                KeresesActivity.results.add(path);
            }
        } catch (IOException e) {
            // A sheet that cannot be downloaded or parsed is logged and skipped, and the walk goes
            // on with the next combination.
            Log.e("SearchTask", "Could not read " + path, e);
        }
    }
}
