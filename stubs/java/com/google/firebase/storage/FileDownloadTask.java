// Stand-in for com.google.firebase.storage.FileDownloadTask (firebase-storage is not served):
// downloads a URL with HttpURLConnection on a background thread into a file, and reports progress,
// then success or failure, on the main thread. A failed download leaves no file behind.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloadTask {
    private static final ExecutorService DOWNLOADS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "storage-stub-download");
        thread.setDaemon(true);
        return thread;
    });

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();

    FileDownloadTask(URL url, File destinationFile) {
        DOWNLOADS.execute(() -> download(url, destinationFile));
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    private void download(URL url, File destinationFile) {
        HttpURLConnection connection = null;
        // Makes one attempt only, each connect or read giving up after 15 seconds; the real task
        // retries transient failures for up to the storage instance's download retry time, ten
        // minutes by default.
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // Failures reach the listeners as the IOException or other exception thrown; the real
            // task wraps them in a StorageException, such as object-not-found for a 404.
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
            long total = connection.getContentLengthLong();
            long transferred = 0;
            byte[] buffer = new byte[4096];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destinationFile)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    transferred += n;
                    progress(new TaskSnapshot(transferred, total));
                }
            }
            source.setResult(new TaskSnapshot(transferred, total));
        } catch (Exception e) {
            destinationFile.delete();
            source.setException(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Posted to the main thread before the result, so listeners see every step and then the end. */
    private void progress(TaskSnapshot snapshot) {
        TaskExecutors.MAIN_THREAD.execute(() -> {
            for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) listener.onProgress(snapshot);
        });
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** -1 when the server sent no length. */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
