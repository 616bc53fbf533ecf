package com.google.firebase.firestore;

/** Part of the in-memory Firestore stand-in (see FirebaseFirestore): set merges, the one option used. */
public class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
