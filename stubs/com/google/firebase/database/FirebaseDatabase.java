/*
 * Stand-in for the Firebase Realtime Database, whose server can't be had here: a small working
 * replacement of the members that the app calls. Every listen is answered from a JSON tree in the
 * form of a database export, read from the file that the system property "database.json" names.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
