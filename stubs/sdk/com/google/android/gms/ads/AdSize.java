// Stand-in for Google Mobile Ads: only the members this app calls.
package com.google.android.gms.ads;

/**
 * The size of a banner or express ad in dp; -1 by -2 is the full-width smart banner.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
