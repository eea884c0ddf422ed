package app.util;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

// Clears the image disk cache off the main thread
public class CacheClearTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
        // Only the first context is used. A null one makes the task do nothing.
        if(contexts[0] != null) {
            Glide.get(contexts[0]).clearDiskCache();
        }
        return null;
    }
}
