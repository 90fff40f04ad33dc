package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads interstitial, as no ad server can be reached here: a load
 * fills at once, and show() logs that the ad showed, then closes it, so the listener's
 * onAdClosed runs and the ad is no longer loaded.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public boolean isLoaded() {
        return request != null;
    }

    public void show() {
        if (request == null) {
            return;
        }
        Log.i("Ads", "interstitial " + adUnitId + " shown");
        request = null;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
