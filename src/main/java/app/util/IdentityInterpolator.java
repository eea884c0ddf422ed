/*
 * Supplies an Interpolator for view animations.
 */
package app.util;

import android.view.animation.Interpolator;

/**
 * Linear animation curve: the output equals the input.
 */
public class IdentityInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float d;
        // Maps input to −1..1 and back: 0.25 gives d = −0.5, then 0.5 × 0.5 = 0.25.
        d = 2 * input - 1;
        return 0.5f * (d + 1);
    }
}
