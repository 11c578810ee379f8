/*
 * Copies a sheet's links from the subject-tree snapshot into an intent and starts the activity
 * that intent targets, with the selection statics of the list screens put in beside them. It can
 * be registered as an observer or called directly with a snapshot already held.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Observer;

import com.google.firebase.database.DataSnapshot;
import com.torlevio.erettsegiapp.EvekActivity;
import com.torlevio.erettsegiapp.IdoszakActivity;
import com.torlevio.erettsegiapp.MainActivity;
import com.torlevio.erettsegiapp.NyelvActivity;
import com.torlevio.erettsegiapp.SzintekActivity;

/**
 * Opens the sheet at path in the subject tree: puts its links and the selection into the intent,
 * as NyelvActivity does for a chosen language, and starts it.
 */
public class PdfLinksObserver implements Observer<DataSnapshot> {
    private final Activity activity;
    private final String path;
    /**
     * Filled in place on each onChanged, so a second call overwrites the same extras before
     * starting the activity again.
     */
    private final Intent intent;

    public PdfLinksObserver(Activity activity, String path, Intent intent) {
        this.activity = activity;
        this.path = path;
        this.intent = intent;
    }

    @Override
    public void onChanged(DataSnapshot subjectSnapshot) {
        // Only the keys feladat, megoldas and hang map to LINK1, LINK2 and LINK3. A key absent
        // under path leaves its extra unset, and other keys are skipped.
        for (DataSnapshot child : subjectSnapshot.child(path).getChildren()) {
            switch (child.getKey()) {
                case "feladat":
                    intent.putExtra("LINK1", child.getValue().toString());
                    break;
                case "megoldas":
                    intent.putExtra("LINK2", child.getValue().toString());
                    break;
                case "hang":
                    intent.putExtra("LINK3", child.getValue().toString());
                    break;
            }
        }
        intent.putExtra("tantargy", MainActivity.selectedSubject);
        intent.putExtra("szint", SzintekActivity.selectedLevel);
        intent.putExtra("ev", EvekActivity.selectedYear);
        intent.putExtra("idoszak", IdoszakActivity.selectedPeriod);
        intent.putExtra("nyelv", NyelvActivity.selectedName);
        // previous receives the subject, the same value as tantargy.
        intent.putExtra("previous", MainActivity.selectedSubject);
        activity.startActivity(intent);
    }
}
