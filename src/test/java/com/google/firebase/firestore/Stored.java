package com.google.firebase.firestore;

import java.util.Map;

/** What the in-memory Firestore stand-in holds, for the tests to read. */
public class Stored {
    public static Object field(String path, String field) {
        Map<String, Object> document = FirebaseFirestore.getInstance().documents.get(path);
        return document == null ? null : document.get(field);
    }
}
