// Stand-in for the Firebase Realtime Database's DatabaseReference (see FirebaseDatabase in this
// folder): a place in the in-memory tree that can be written.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(database, childPath);
    }

    /** Writes a string, number, boolean, map or bean (by its getters) here; null deletes. */
    public void setValue(Object value) {
        database.set(path, FirebaseDatabase.toTree(value));
    }
}
