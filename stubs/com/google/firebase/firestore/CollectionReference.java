package com.google.firebase.firestore;

/** Part of the in-memory Firestore stand-in (see FirebaseFirestore). */
public class CollectionReference {
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        // The path is joined unchecked here, unlike Firestore, which rejects document paths with
        // an odd number of segments.
        return new DocumentReference(db, path + "/" + documentPath);
    }
}
