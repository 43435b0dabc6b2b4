package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for the AppLovin MAX SDK, which is not rebuilt here: the banner view that layouts
 * hold. No ad ever fills: each load reports a failure to the listener on the main thread.
 */
public class MaxAdView extends View {
    private MaxAdViewAdListener listener;

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads nothing: each call posts a no-fill failure, where the SDK requests a banner.
     */
    public void loadAd() {
        MaxInterstitialAd.reportNoFill(listener, "banner");
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
