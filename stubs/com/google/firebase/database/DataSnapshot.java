// Stand-in for the Firebase Realtime Database's snapshot of a node; see FirebaseDatabase.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final JsonNode value;

    DataSnapshot(JsonNode value) {
        this.value = value;
    }

    /** The node mapped into the class, or null when the node is empty. */
    public <T> T getValue(Class<T> valueType) {
        // A value that doesn't fit the class throws Jackson's IllegalArgumentException here, where
        // Firebase throws DatabaseException.
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(value, valueType);
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null) {
            for (Iterator<JsonNode> it = value.elements(); it.hasNext(); ) {
                children.add(new DataSnapshot(it.next()));
            }
        }
        return children;
    }
}
