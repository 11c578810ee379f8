package app.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * The database's data for a screen: one listen for each path, so that every observer of a path
 * shares its latest snapshot.
 */
public class FilterViewModel extends ViewModel {
    private final HashMap<String, FirebaseLiveData> data = new HashMap<>();

    /** The subject tree: subject/level/year/period, and the language where a period has them. */
    public LiveData<DataSnapshot> getData() {
        return getData("Tantargyak");
    }

    public LiveData<DataSnapshot> getData(String path) {
        // The first call for a path makes its FirebaseLiveData, and later calls return the same
        // one. While this ViewModel lives, each path has one listener and one latest value.
        if (!data.containsKey(path)) {
            data.put(path, new FirebaseLiveData(FirebaseDatabase.getInstance().getReference(path)));
        }
        return data.get(path);
    }
}
