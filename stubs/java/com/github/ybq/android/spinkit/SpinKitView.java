// Stand-in for com.github.ybq.android.spinkit.SpinKitView (SpinKit loading-animation view, not served):
// an indeterminate progress view. The app only inflates it and shows or hides it.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Draws the platform's default spinner and does not read SpinKit's style attributes.
 */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        super(context);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
