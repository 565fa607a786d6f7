// Stand-in for the Firebase Realtime Database (a service that can't be had here): a small working
// in-memory tree of maps, strings, longs, doubles and booleans, kept for the life of the process.
// Listeners are called later on the main thread, as the real one does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new TreeMap<>();
    private final Map<ValueEventListener, Query> lastingListeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return toTree(node);
    }

    @SuppressWarnings("unchecked")
    void set(List<String> path, Object value) {
        Map<String, Object> node = root;
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
        } else {
            for (String key : path.subList(0, path.size() - 1)) {
                if (!(node.get(key) instanceof Map)) {
                    node.put(key, new TreeMap<String, Object>());
                }
                node = (Map<String, Object>) node.get(key);
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                node.remove(last);
            } else {
                node.put(last, value);
            }
        }
        // Every lasting listener at, above or below the changed place hears of it.
        for (Map.Entry<ValueEventListener, Query> listening : lastingListeners.entrySet()) {
            List<String> listened = listening.getValue().path;
            int common = Math.min(listened.size(), path.size());
            if (listened.subList(0, common).equals(path.subList(0, common))) {
                deliver(listening.getValue(), listening.getKey());
            }
        }
    }

    void listen(Query query, ValueEventListener listener) {
        lastingListeners.put(listener, query);
    }

    void unlisten(ValueEventListener listener) {
        lastingListeners.remove(listener);
    }

    void deliver(final Query query, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(query.snapshot());
            }
        });
    }

    /** A copy of a value in the tree's own form: a bean becomes a map of what its getters give. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> tree = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putIfPresent(tree, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
            return tree;
        }
        try {
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                // Only getX methods are read here, while Firebase's own mapping also reads isX
                // getters of booleans and public fields.
                if (getter.getParameterTypes().length == 0 && getter.getDeclaringClass() != Object.class
                        && name.startsWith("get") && name.length() > 3) {
                    String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    putIfPresent(tree, key, toTree(getter.invoke(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't store " + value.getClass(), e);
        }
        return tree;
    }

    private static void putIfPresent(Map<String, Object> tree, String key, Object value) {
        if (value != null) {
            tree.put(key, value);
        }
    }
}
