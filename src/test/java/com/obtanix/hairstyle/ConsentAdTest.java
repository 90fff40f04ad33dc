/*
 * Runs MainActivity under Robolectric and checks the consent flow: the dialog on first launch, the
 * stored answer, the extras on ad requests and how often the interstitial shows. The answer is
 * stored in the "PrefFile" preferences under prefKey(). Each test gets its own application and
 * empty preferences, so a test that stores no answer sees the dialog. Displays are counted from
 * the "Ads" log and analytics from the "FlurryAgent" log. prefs() and prefKey() are static so that
 * MainActivityTest can store an answer before launch and skip the dialog.
 */
package com.obtanix.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 to 5: launch, ad consent, the remembered answer, ad requests and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAdTest {
    /**
     * The cast gives access to getAdRequest(), the request the application holds. It stays the
     * same object for the whole test, across every activity launched in it.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
    }

    /**
     * The package name and the resource string are joined with no separator. The activity must
     * store its answer under this exact key, or getInt(prefKey(), 0) reads 0, which means no
     * answer.
     */
    static String prefKey() {
        return "com.obtanix.hairstyle" + RuntimeEnvironment.getApplication().getString(R.string.consent_pref_key);
    }

    private Bundle adExtras() {
        return app.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
    }

    private int shownAds() {
        // InterstitialAd.show() logs "interstitial <unit> shown" only when a request is loaded, so
        // this count is the number of real displays.
        return (int) ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.endsWith(" shown")).count();
    }

    private static void restart(ActivityController<MainActivity> controller) {
        // Takes the activity to the background and back without recreating it, so its start
        // callbacks run again on the same instance.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void launchStartsAnalyticsAndOpensHomeScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("started with key " + app.getString(R.string.flurry_api_key),
                ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
        assertTrue(activity.getWindow().getDecorView().findViewWithTag("1") != null);
    }

    @Test
    public void consentDialogStoresAnswerAndStartsAds() {
        // Each row is {button to press, value expected in preferences, view that must appear}.
        // Agreeing stores 1 and shows textViewAccepted; declining stores 2 and shows
        // textViewDeclined.
        int[][] cases = {{R.id.agreeButton, 1, R.id.textViewAccepted}, {R.id.noAgreeButton, 2, R.id.textViewDeclined}};
        for (int[] answer : cases) {
            // The first pass stores an answer, and a stored answer skips the dialog, so the
            // preferences are cleared before each pass.
            prefs().edit().clear().commit();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Back must not dismiss the dialog, so the user has to answer it.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            // No interstitial exists until the user has answered.
            assertNull(activity.mInterstitialAd);
            TextView text = dialog.findViewById(R.id.textView);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            // The consent text must be clickable and hold exactly one link.
            assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);

            dialog.findViewById(answer[0]).performClick();

            assertEquals(answer[1], prefs().getInt(prefKey(), 0));
            assertEquals(app.getString(R.string.interstitial_ad_unit_id), activity.mInterstitialAd.getAdUnitId());
            assertTrue(activity.mInterstitialAd.isLoaded());
            // Declining sets the "npa" extra to "1". Agreeing leaves the key absent, so getString
            // returns null.
            assertEquals(answer[1] == 2 ? "1" : null, adExtras().getString("npa"));
            for (int id : new int[] {R.id.agreeButton, R.id.noAgreeButton}) {
                assertEquals(View.INVISIBLE, dialog.findViewById(id).getVisibility());
            }
            for (int id : new int[] {R.id.textView, R.id.textView2}) {
                assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
            }
            assertEquals(View.VISIBLE, dialog.findViewById(answer[2]).getVisibility());
            dialog.findViewById(R.id.closeWindow).performClick();
            // The dismissal is processed on the main looper, so it is run before isShowing is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void storedAnswerSkipsDialogAndSetsAdRequests() {
        // Both passes share one application. Running decline (2) before agree (1) shows that a
        // request built after agreeing carries no "npa" extra from the earlier decline.
        for (int answer : new int[] {2, 1}) {
            prefs().edit().putInt(prefKey(), answer).commit();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);

            assertNull(ShadowDialog.getLatestDialog());
            assertTrue(activity.mInterstitialAd.isLoaded());
            // The "G" content rating is set whatever the answer was.
            assertEquals("G", adExtras().getString("max_ad_content_rating"));
            assertEquals(answer == 2 ? "1" : null, adExtras().getString("npa"));
        }
    }

    @Test
    public void interstitialShowsOnSecondStartThenEveryThird() {
        prefs().edit().putInt(prefKey(), 1).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Trace, counting starts: start 1 shows no ad, start 2 shows the first, starts 3 and 4
        // show none, and start 5 shows the second.
        assertEquals(0, shownAds());

        restart(controller);
        assertEquals(1, shownAds());
        // show() clears the request, so isLoaded() is true only if a new request was loaded after
        // the ad closed.
        assertTrue(controller.get().mInterstitialAd.isLoaded());
        restart(controller);
        restart(controller);
        assertEquals(1, shownAds());
        restart(controller);
        assertEquals(2, shownAds());
    }

    @Test
    public void interstitialRetriedOnNextStartWhenNoneLoaded() {
        // No answer is stored, so the dialog is open and no interstitial exists. Start 2, the
        // normal slot for an ad, shows nothing.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        restart(controller);
        assertEquals(0, shownAds());

        // Agreeing loads the interstitial. The missed display then happens on start 3, not three
        // starts later.
        ShadowDialog.getLatestDialog().findViewById(R.id.agreeButton).performClick();
        restart(controller);
        assertEquals(1, shownAds());
    }
}
