/* Stand-in for the Firebase Realtime Database (see FirebaseDatabase): a listener of a path. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
