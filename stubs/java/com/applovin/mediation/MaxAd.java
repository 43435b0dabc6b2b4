package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK, which is not rebuilt here: a loaded ad. No ad ever fills,
 * so none is made.
 */
public interface MaxAd {
    String getNetworkName();

    String getAdUnitId();

    MaxAdFormat getFormat();
}
