/*
 * Downloads Firebase Storage objects into the app's internal files directory and offers small file
 * and network helpers. downloadFile resolves the target through getFile, starts the download and
 * attaches the caller's success, failure and progress listeners, which Firebase calls as the task
 * progresses or ends.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FileDownloadTask.TaskSnapshot;

import java.io.File;

public class FileDownloader {
    private static final String TAG = "DownloadUtils";
    Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    public void downloadFile(String url, String folderName, String fileName, String fileExtension,
                             OnSuccessListener<TaskSnapshot> onSuccessListener, OnFailureListener onFailureListener,
                             OnProgressListener<TaskSnapshot> onProgressListener) {
        // A null or empty URL returns without calling any listener, so a caller waiting on a
        // callback gets none.
        if (url != null && !url.equals("")) {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            try {
                FileDownloadTask downloadTask = storage.getReferenceFromUrl(url).getFile(getFile(context, folderName, fileName, fileExtension));
                downloadTask.addOnSuccessListener(onSuccessListener);
                downloadTask.addOnFailureListener(onFailureListener);
                downloadTask.addOnProgressListener(onProgressListener);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "downloadFile: Download URL not on firebase for file: "+fileName);
                onFailureListener.onFailure(e);
            }
        }
    }

    /**
     * Looks directly in the files directory, so a file saved through getFile needs its folder in
     * the name, e.g. "sounds/rain.ogg".
     */
    public boolean fileExists(Context context, String filename) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getFilesDir();
        File file = new File(directory, filename);
        return file.exists();
    }

    /**
     * Creates the folder if missing, ignoring mkdirs' result. Folder "sounds", name "rain",
     * extension "ogg" gives filesDir/sounds/rain.ogg.
     */
    public File getFile(Context context, String folderName, String fileName, String fileExtension) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = new File(cw.getFilesDir(), folderName);
        if (!directory.exists())
            directory.mkdirs();
        return new File(directory, String.format("%s.%s", fileName, fileExtension));
    }



    /**
     * False when the file is absent or deletion fails.
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
