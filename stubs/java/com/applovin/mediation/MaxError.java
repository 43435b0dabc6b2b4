package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK, which is not rebuilt here: why an ad did not load.
 */
public class MaxError {
    private final String failureInfo;

    public MaxError(String failureInfo) {
        this.failureInfo = failureInfo;
    }

    public String getAdLoadFailureInfo() {
        return failureInfo;
    }

    @Override
    public String toString() {
        return "MaxError: " + failureInfo;
    }
}
