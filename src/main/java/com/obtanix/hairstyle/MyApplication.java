/*
 * Application class that starts Flurry analytics at process start. It builds the ad requests both
 * activities use, capping content rating at G and adding the non-personalized flag when consent
 * was declined.
 */
package com.obtanix.hairstyle;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class MyApplication extends Application {

    /**
     * False until ConsentAd calls setNPA, which it does before any ad request is built in
     * MainActivity.
     */
    private boolean NPA = false;

    @Override
    public void onCreate() {
        super.onCreate();

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, getString(R.string.flurry_api_key));
    }

    public AdRequest getAdRequest() {
        Bundle extras = new Bundle();
        // These extras go to the AdMob adapter; "npa" set to "1" asks for non-personalized ads,
        // and otherwise the key is left out.
        extras.putString("max_ad_content_rating", "G");
        if (NPA) {
            Log.d("npa","1");
            extras.putString("npa", "1");
        } else {
            Log.d("npa","0");
        }

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    public void setNPA(boolean newVal) {
        NPA = newVal;
    }
}
