/*
 * Shows long-duration toasts; show and showError behave identically, and a null message shows
 * nothing.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {


    /**
     * Toast.makeText needs a thread with a Looper, so call these from the main thread.
     */
    public static void show(Context context, String message) {

        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showError(Context context, String message) {

        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
