/*
 * Stand-in for Firebase Storage (not served here): keeps the uploaded files' bytes in memory in
 * this process, under their paths.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    static final String BUCKET = "livegroup.appspot.com";
    /** Where the service serves this bucket's files; a file's encoded path follows. */
    static final String DOWNLOAD_URL = "https://firebasestorage.googleapis.com/v0/b/" + BUCKET + "/o/";
    private static FirebaseStorage instance;
    final Map<String, byte[]> files = new HashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** Forgets every file, for a run or a test that starts afresh. */
    public static synchronized void reset() {
        instance = null;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
