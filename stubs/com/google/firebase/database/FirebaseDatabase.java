// Stand-in for the Firebase Realtime Database, which no registry here serves: one in-memory JSON
// tree for the process. Objects are stored by their getters and fields, as Firebase stores them,
// and listeners get the node's value on the main thread when they are added and after every change
// at, under or above their node, until they are removed. The system property firebase.database.file may name a JSON file
// that the tree starts from, standing for the data that the database already holds.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static FirebaseDatabase instance;

    /** Holds the tree's root under the key "root", so that the root can be set like any node. */
    private final ObjectNode top = MAPPER.createObjectNode();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
        String file = System.getProperty("firebase.database.file");
        try {
            top.set("root", file == null ? MAPPER.createObjectNode() : MAPPER.readTree(new File(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    void setValue(String path, Object value) {
        ObjectNode parent = top;
        String key = "root";
        for (String part : parts(path)) {
            if (!(parent.get(key) instanceof ObjectNode)) {
                parent.putObject(key);
            }
            parent = (ObjectNode) parent.get(key);
            key = part;
        }
        if (value == null) {
            // Removing the last child leaves an empty object at the parent, so the parent's
            // snapshot still exists, while Firebase keeps no empty node.
            parent.remove(key);
        } else {
            parent.set(key, MAPPER.valueToTree(value));
        }
        for (Map.Entry<ValueEventListener, String> entry : listeners.entrySet()) {
            String other = entry.getValue();
            if (path.isEmpty() || other.isEmpty() || path.equals(other)
                    || path.startsWith(other + "/") || other.startsWith(path + "/")) {
                deliver(entry.getKey(), other);
            }
        }
    }

    void addValueEventListener(String path, ValueEventListener listener) {
        // Keyed by listener, so adding the same listener at a second path replaces its first path,
        // where Firebase keeps both registrations.
        listeners.put(listener, path);
        deliver(listener, path);
    }

    void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(final ValueEventListener listener, String path) {
        JsonNode node = top.get("root");
        for (String part : parts(path)) {
            node = node == null ? null : node.get(part);
        }
        final DataSnapshot snapshot = new DataSnapshot(node == null ? null : node.deepCopy());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static String[] parts(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }
}
