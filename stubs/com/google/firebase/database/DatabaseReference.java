/*
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): a path in the tree of the
 * file that the system property "database.json" names.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    DatabaseReference child(String childPath) {
        return new DatabaseReference(path + "/" + childPath);
    }

    /** There is no local cache here: every listen reads the file. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Like the database, hands the listener the current data on the main thread soon after. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // Answers only once; the database calls the listener again on every later change.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Object root = new JSONTokener(new String(Files.readAllBytes(
                        Paths.get(System.getProperty("database.json"))), StandardCharsets.UTF_8)).nextValue();
                listener.onDataChange(new DataSnapshot(this, DataSnapshot.find(root, path)));
            } catch (IOException | JSONException e) {
                listener.onCancelled(new DatabaseError(e.toString()));
            }
        });
        return listener;
    }
}
