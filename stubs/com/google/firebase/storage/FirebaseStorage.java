// Stand-in for Firebase Storage's FirebaseStorage: stores files in one folder on this machine,
// <application files dir>/firebase-storage (see README).
package com.google.firebase.storage;

import android.app.ActivityThread;
import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }

    /** The folder of the current Application; looked up on each use, since each Robolectric test has its own. */
    File rootDir() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage");
    }
}
