// Stand-in for the Firebase Realtime Database's Query (see FirebaseDatabase in this folder): a
// place in the in-memory tree, optionally keeping only the children whose given child equals a
// value.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, boolean filtered, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    /**
     * A second orderByChild quietly replaces the first and drops any equalTo filter in this stub,
     * unlike Firebase, which throws on a second orderBy call.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, path, false, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, true, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        database.deliver(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = database.get(path);
        if (filtered && value instanceof Map) {
            Map<String, Object> kept = new TreeMap<>();
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                Object compared = new DataSnapshot(child.getValue()).child(orderBy).value;
                if (equalTo == null ? compared == null : equalTo.equals(compared)) {
                    kept.put(child.getKey(), child.getValue());
                }
            }
            value = kept;
        }
        return new DataSnapshot(value);
    }
}
