// Stand-in for Firebase Storage's StorageReference: stores files in one folder on this machine
// (see FirebaseStorage and README).
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unlike Firebase Storage, putBytes writes synchronously and returns an already finished task, and
 * getDownloadUrl gives a file Uri, not an HTTPS URL.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path; // "" for the root, else segments joined by '/', no leading '/'

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A reference below this one; empty segments are dropped. */
    public StorageReference child(String childPath) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : childPath.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return new StorageReference(storage, sb.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        File file = file();
        try {
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new Exception("Object does not exist at location: /" + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(storage.rootDir(), path);
    }
}
