package app.ui;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * The data of a database reference. It starts listening when it is first observed and goes on
 * while it lives, so a screen that comes back is handed changes only, not the same data again.
 */
public class FirebaseLiveData extends LiveData<DataSnapshot> {
    private final DatabaseReference reference;
    private boolean listening = false;

    public FirebaseLiveData(DatabaseReference reference) {
        this.reference = reference;
    }

    @Override
    protected void onActive() {
        // onActive runs each time an observer becomes active again. The flag keeps this to a
        // single listener, which this class never removes, so the value keeps updating while no
        // one observes.
        if (!listening) {
            listening = true;
            reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The database calls back on the main thread, so setValue is allowed here.
                    setValue(snapshot);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // No value is set on cancel, so observers keep the last snapshot they got.
                    Log.e("FirebaseLiveData", error.getMessage());
                }
            });
        }
    }
}
