package ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.lifecycle.Observer;

import com.google.firebase.database.DataSnapshot;

/** Fills a spinner's adapter with the keys of a database node: "-Bármelyik" first, then each child. */
public class FirebaseValues implements Observer<DataSnapshot> {
    private final ArrayAdapter<String> adapter;

    public FirebaseValues(Context context, ArrayAdapter<String> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged(DataSnapshot snapshot) {
        adapter.clear();
        // The placeholder always takes position 0, so a child key's position is one more than its
        // index among the children.
        adapter.add("-Bármelyik");
        for (DataSnapshot child : snapshot.getChildren()) {
            adapter.add(child.getKey());
        }
    }
}
