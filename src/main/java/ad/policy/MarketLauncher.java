package ad.policy;

import android.content.Context;
import android.util.TypedValue;

/**
 * Theme facts for the ad screens.
 */
public final class MarketLauncher {

    private MarketLauncher() {
    }

    /**
     * True when the context's theme is a dark one (an AppCompat theme whose isLightTheme is false).
     */
    public static boolean isDarkTheme(Context context) {
        TypedValue value = new TypedValue();
        // A theme lacking isLightTheme counts as light; a data of 0 means false.
        return context.getTheme().resolveAttribute(R.attr.isLightTheme, value, true) && value.data == 0;
    }
}
