/*
 * Animation listener that hides the activity's play caption once an animation ends; start and
 * repeat events do nothing, so the caption keeps its visibility while the animation runs.
 */
package com.selmevel.relaxingnaturesounds.ui.detailsmelodies;

import android.view.View;
import android.view.animation.Animation;

class HidePlayTextListener implements Animation.AnimationListener {

    final DetailsMelodiesActivity activity;

    HidePlayTextListener(DetailsMelodiesActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation arg0) {
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    public void onAnimationEnd(Animation arg0) {
        activity.text_detailsMelodies_play.setVisibility(View.INVISIBLE);
    }
}
