package ad.policy;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Makes RoundedDrawables, after the support library's RoundedBitmapDrawableFactory.
 */
public final class RoundedDrawableFactory {

    private RoundedDrawableFactory() {
    }

    /**
     * A drawable of the bitmap at the resources' density, with square corners until a radius is set.
     */
    public static RoundedDrawable create(Resources res, Bitmap bitmap) {
        return new RoundedDrawable(res, bitmap);
    }
}
