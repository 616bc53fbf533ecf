package com.google.android.gms.ads;

import android.content.Context;

/**
 * Part of the Mobile Ads stand-in (see MobileAds): an ad counts as loaded once loadAd was called
 * and until it is shown. Showing draws nothing.
 */
public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
