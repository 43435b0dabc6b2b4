package com.appodeal.ads;

import android.app.Activity;

/**
 * Stand-in for the Appodeal SDK, which is not rebuilt here: nothing ever loads, so nothing shows.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 3;

    /**
     * Always false, unlike the SDK.
     */
    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
