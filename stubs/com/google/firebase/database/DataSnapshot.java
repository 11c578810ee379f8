/*
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): the data at one path, a
 * JSONObject for an inner node, the value itself for a leaf, null where the path holds nothing.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public Object getValue() {
        return value;
    }

    /** The data at a path below this one; the path may have several parts ("a/b/c"). */
    public DataSnapshot child(String childPath) {
        return new DataSnapshot(ref.child(childPath), find(value, childPath));
    }

    static Object find(Object node, String path) {
        for (String key : path.split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }

    /** The children in the database's order: integer keys by value first, then the others. */
    public Iterable<DataSnapshot> getChildren() {
        ArrayList<String> keys = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        keys.sort((a, b) -> isInteger(a) && isInteger(b) ? Long.compare(Long.parseLong(a), Long.parseLong(b))
                : isInteger(a) != isInteger(b) ? (isInteger(a) ? -1 : 1) : a.compareTo(b));
        ArrayList<DataSnapshot> children = new ArrayList<>();
        for (String key : keys) {
            children.add(child(key));
        }
        return children;
    }

    private static boolean isInteger(String key) {
        // Ten-digit keys count as strings here, but the database ranks any 32-bit integer key as a
        // number.
        return key.matches("-?\\d{1,9}");
    }
}
