package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Part of the in-memory Firestore stand-in (see FirebaseFirestore). */
public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    /** Creates the document, or merges the fields into it (the only option the app uses). */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        Map<String, Object> document = db.documents.get(path);
        if (document == null) {
            document = new HashMap<>();
            db.documents.put(path, document);
        }
        document.putAll(data);
        return Tasks.forResult(null);
    }

    /** Fails when the document doesn't exist, as the real database does. */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> document = db.documents.get(path);
        if (document == null) {
            return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
        }
        document.put(field, value);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> document = db.documents.get(path);
        return Tasks.forResult(new DocumentSnapshot(document == null ? null : new HashMap<>(document)));
    }
}
