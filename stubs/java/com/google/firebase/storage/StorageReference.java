// Stand-in for Firebase Storage StorageReference: reads and writes one local file per path.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String child) {
        String clean = child;
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        while (clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        return new StorageReference(path.isEmpty() ? clean : path + "/" + clean);
    }

    /** Fails when no object is stored at this path. */
    public Task<StorageMetadata> getMetadata() {
        Task<StorageMetadata> task = new Task<StorageMetadata>();
        File file = file();
        if (file.isFile()) {
            task.setResult(new StorageMetadata(path, file.length(), file.lastModified()));
        } else {
            // This and getBytes fail with FileNotFoundException here, while the library fails with
            // a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
            task.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return task;
    }

    /** Fails when the object is missing or larger than the limit. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        Task<byte[]> task = new Task<byte[]>();
        File file = file();
        try {
            if (!file.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + path);
            }
            if (file.length() > maxDownloadSizeBytes) {
                throw new IndexOutOfBoundsException("The maximum allowed buffer size was exceeded.");
            }
            task.setResult(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    /** The write happens at once, the listeners run later on the main thread. */
    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        File file = file();
        try {
            File parent = file.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            StorageMetadata metadata = new StorageMetadata(path, file.length(), file.lastModified());
            // The total is kept above zero, as the app divides by it to show progress.
            long total = Math.max(1, bytes.length);
            task.setResult(new UploadTask.TaskSnapshot(total, total, metadata));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    private File file() {
        return new File(FirebaseStorage.rootDir(), path);
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
