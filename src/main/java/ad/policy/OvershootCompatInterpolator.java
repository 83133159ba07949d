package ad.policy;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * The curve of PathInterpolator(.4, 1.46, .48, .96) for systems before API 21: it runs past the
 * end value and settles back on it.
 */
public class OvershootCompatInterpolator implements Interpolator {

    /**
     * A control y of 1.46, above 1, is what carries the curve past the end.
     */
    private final Interpolator curve = PathInterpolatorCompat.create(.4f, 1.46f, .48f, .96f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
