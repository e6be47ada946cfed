/*
 * Stand-in for Firebase Storage's reference (not served here).
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(storage, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /**
     * Keeps the file's bytes under this path; the download URL has the real service's form. Fails
     * when the file can't be read.
     */
    public UploadTask putFile(Uri file) {
        try (InputStream in = new FileInputStream(new File(file.getPath()))) {
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length) read += in.read(bytes, read, bytes.length - read);
            storage.files.put(path, bytes);
            Uri downloadUrl = Uri.parse(FirebaseStorage.DOWNLOAD_URL + Uri.encode(path) + "?alt=media");
            // The task is done before it returns, unlike Firebase, whose upload runs in the
            // background.
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(downloadUrl)));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }
}
