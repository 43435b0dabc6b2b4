package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK, which is not rebuilt here: the format of an ad.
 */
public class MaxAdFormat {
    private final String label;

    public MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
