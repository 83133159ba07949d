package ad.policy;

import android.view.animation.Interpolator;

/**
 * Eases out on a quintic curve: fast at first, settling smoothly on the end value.
 */
public class SmoothInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float t = input - 1f;
        // Example: input 0.5 gives t = -0.5 and 1 - 0.03125 = 0.96875.
        return t * t * t * t * t + 1f;
    }
}
