package com.taltevel.ads.formats;

/**
 * The kind of a native ad. ordinal is the code that events and records carry.
 */
public final class AdType {
    public static final AdType Content = new AdType(0);
    public static final AdType AppInstall = new AdType(1);

    public final int ordinal;

    /**
     * Private: Content and AppInstall are the only instances, so == compares them.
     */
    private AdType(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public String toString() {
        return String.valueOf(ordinal);
    }
}
