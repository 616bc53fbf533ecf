package com.google.firebase.firestore;

import java.util.Map;

/** Part of the in-memory Firestore stand-in (see FirebaseFirestore): a copy of one document. */
public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        return (String) data.get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) data.get(field);
    }
}
