/*
 * The app's main screen. On create it runs the consent flow in ConsentAd, which records whether
 * ads may be personalized and then calls initAds. It also sets up the rate-me prompt. Each onStart
 * advances a counter and shows the interstitial on every third start when an ad is loaded. Tapping
 * an image opens StepsActivity for the index in that image's tag. The rate button leads through
 * two dialogs to either a feedback mail or the store page.
 */
package com.obtanix.hairstyle;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.obtanix.hairstyle.util.ConsentAd;

import hotchemi.android.rate.AppRate;

public class MainActivity extends AppCompatActivity {

    /**
     * Stays null until initAds runs, which only happens through ConsentAd.initConsent, so onStart
     * must check for null before use.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Incremented before the check in onStart, so with a frequency of 3 the starts give 2 (no ad),
     * 3 (ad), 4, 5, 6 (ad), and so on.
     */
    private int showAdCounter = 1;
    private int showAdFreq = 3;

    private void initConsent() {
        new ConsentAd().init(this);
    }

    /**
     * Public because ConsentAd calls it once consent is known. The first ad is loaded here, and
     * the listener reloads after every close so an ad is ready for the next qualifying start.
     */
    public void initAds() {
        // ADS : Creating InterstitialAd
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The request comes from MyApplication, so it carries the npa flag that ConsentAd set just
     * before initAds.
     */
    private void requestNewInterstitial() {
        // ADS : Load Interstitial ad
        mInterstitialAd.loadAd(((MyApplication)getApplication()).getAdRequest());
    }

    private void initRateMe() {
        // The prompt becomes eligible after 3 days from install and 3 launches; monitor() records
        // the current launch towards those counts.
        AppRate.with(this).setInstallDays(3).setLaunchTimes(3).monitor();
    }

    private void showRateMe() {
        // Shows nothing until the thresholds set in initRateMe are met.
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private void showMail() {
        // Subject and body are URI-encoded so spaces and ampersands don't break the query part of
        // the mailto URI.
        String uriText =
                "mailto:" + getString(R.string.mail_email) +
                        "?subject=" + Uri.encode(getString(R.string.mail_subject)) +
                        "&body=" + Uri.encode(getString(R.string.mail_body));

        Uri uri = Uri.parse(uriText);

        // ACTION_SENDTO with mailto data limits the chooser to apps that handle email addresses.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        startActivity(Intent.createChooser(sendIntent, "Send email"));
    }

    private void showMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme opens the store listing for this app's own package.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Consent runs first; on first launch it shows its dialog, and ads are created only after
        // the user answers.
        initConsent();
        initRateMe();
        showRateMe();
    }

    @Override
    protected void onStart() {
        super.onStart();

        showAdCounter++;
        // Ad is shown only when the counter is an exact multiple of showAdFreq.
        if (showAdCounter % showAdFreq == 0) {
            // ADS : showing Interstitial ad
            // Ads are only created once consent has been given
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                // Undo the increment when no ad is ready, so the next start hits the multiple
                // again; e.g. counter 3 with nothing loaded drops to 2, and the next start retries
                // at 3.
                showAdCounter--;
            }
        }
    }

    /**
     * Click handler bound from the layout. The view must be an ImageView whose tag parses as an
     * integer, sent as "picI" to pick StepsActivity's resources.
     */
    public void select(View view) {
        FlurryAgent.logEvent("Main_Select_Click");

        ImageView tmpImageView = (ImageView) view;
        Intent tmpIntent = new Intent(this, StepsActivity.class);
        tmpIntent.putExtra("picI", Integer.parseInt(tmpImageView.getTag().toString()));
        startActivity(tmpIntent);
    }

    /**
     * Asks whether the user likes the app: "no" leads to a second dialog offering feedback mail,
     * "yes" leads to one offering the store page.
     */
    public void rate(View view) {

        FlurryAgent.logEvent("Main_Rate_Click");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rate_like);

        builder.setNegativeButton(R.string.rate_like_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AlertDialog.Builder builderTwo = new AlertDialog.Builder(MainActivity.this);
                builderTwo.setMessage(R.string.rate_mail);

                builderTwo.setNegativeButton(R.string.rate_mail_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogTwo, int whichTwo) {
                        dialogTwo.dismiss();
                    }
                });

                builderTwo.setPositiveButton(R.string.rate_mail_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogTwo, int whichTwo) {
                        showMail();
                        dialogTwo.dismiss();
                    }
                });

                builderTwo.create().show();
                // The first dialog is dismissed only after the follow-up dialog has been shown.
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.rate_like_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AlertDialog.Builder builderTwo = new AlertDialog.Builder(MainActivity.this);
                builderTwo.setMessage(R.string.rate_market);

                builderTwo.setNegativeButton(R.string.rate_market_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogTwo, int whichTwo) {
                        dialogTwo.dismiss();
                    }
                });

                builderTwo.setPositiveButton(R.string.rate_market_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogTwo, int whichTwo) {
                        showMarket();
                        dialogTwo.dismiss();
                    }
                });

                builderTwo.create().show();
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void more(View view) {
        FlurryAgent.logEvent("Main_More_Click");

        Intent tmpIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the store page for the package named in a string resource rather than this app's
        // own.
        tmpIntent.setData(Uri.parse("market://details?id=" + getString(R.string.market_more_package)));
        startActivity(tmpIntent);
    }

    public void showPrivacyPolicy(View view) {

        Intent tmpIntent = new Intent(Intent.ACTION_VIEW);
        // The privacy policy address comes from a string resource and opens in whatever app
        // handles it.
        tmpIntent.setData(Uri.parse(getString(R.string.privacy_policy_link)));
        startActivity(tmpIntent);
    }
}
