package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener, as no ad service can be reached here: only the
 * callback that the app overrides.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
