// Stand-in for Firebase Storage StorageReference (obfuscated as com.google.firebase.c.h): reads and writes one local file per path.
package com.google.firebase.c;

import com.google.android.gms.c.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class h {

    private final String path;

    h(String path) {
        this.path = path;
    }

    /** child(String). */
    public h a(String child) {
        String clean = child;
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        while (clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        return new h(path.isEmpty() ? clean : path + "/" + clean);
    }

    /** getMetadata; fails when no object is stored at this path. */
    public Task<g> e() {
        Task<g> task = new Task<g>();
        File file = file();
        if (file.isFile()) {
            task.setResult(new g(path, file.length(), file.lastModified()));
        } else {
            task.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return task;
    }

    /** getBytes(maxDownloadSizeBytes); fails when the object is missing or larger than the limit. */
    public Task<byte[]> a(long maxDownloadSizeBytes) {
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

    /** putBytes; the write happens at once, the listeners run later on the main thread. */
    public k a(byte[] bytes) {
        k task = new k();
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
            g metadata = new g(path, file.length(), file.lastModified());
            // The total is kept above zero, as the app divides by it to show progress.
            long total = Math.max(1, bytes.length);
            task.setResult(new k.a_2(total, total, metadata));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    private File file() {
        return new File(c.rootDir(), path);
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
