/*
 * Turns any message into a report of the static search results: a toast when there are none, a
 * list dialog otherwise.
 */
package com.torlevio.erettsegiapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/** Shows KeresesActivity.results on the search screen once a search has ended. */
public class ResultHandler extends Handler {
    private final Activity activity;

    public ResultHandler(Activity activity) {
        // Bound to the main looper, so messages sent from a search thread are handled on the UI
        // thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // The message's fields are not read.
        if (KeresesActivity.results.isEmpty()) {
            Toast.makeText(activity, "Nincs találat.", Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(activity).setTitle("Találatok")
                    .setItems(KeresesActivity.results.toArray(new String[0]), null)
                    .setPositiveButton("Ok", null).show();
        }
    }
}
