/*
 * Checks the home screen buttons and the rate-me prompt. Before each test, AppRate's static state
 * is cleared, consent answer 1 is stored and MainActivity is launched, so no consent dialog opens.
 * The only dialogs in a test are then the rate-me ones, which message() indexes in the order they
 * were shown. Helpers find views by their text, take the activity the last tap started, and read
 * the latest analytics event logged under "FlurryAgent".
 */
package com.obtanix.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Jobs 6, 7, 10, 11 and 12: the home screen's own views and the rate-me prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /** AppRate keeps its first context in a static field, while each test is a new app. */
    @After
    public void forgetAppRate() throws Exception {
        // Reflection clears the private static field. It is also run before each test, in case a
        // test in another class left an instance tied to an earlier application.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Before
    public void launchWithConsentGiven() throws Exception {
        forgetAppRate();
        // Agreement is stored so no consent dialog opens. Otherwise it would be in ShadowDialog's
        // list and shift the indexes that message() uses.
        ConsentAdTest.prefs().edit().putInt(ConsentAdTest.prefKey(), 1).commit();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    static View withText(Activity screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is used. If no view has this text, get(0) throws
        // IndexOutOfBoundsException.
        return views.get(0);
    }

    private Intent tap(String text) {
        withText(activity, text).performClick();
        // The intent is removed from the queue. Null means the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String lastEvent() {
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FlurryAgent");
        // Only the most recent event is checked, so call this straight after the action being
        // tested.
        return events.get(events.size() - 1).msg;
    }

    private void launchInstalledDaysAgo(int days) {
        activity.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - days * 86400000L - 1).commit();
        Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void rateMePromptAfterThreeDaysAndThreeLaunches() {
        // With the launch in @Before, these calls make launches two and three. Launch three has a
        // 0-day install date, so the time condition fails.
        launchInstalledDaysAgo(3);
        launchInstalledDaysAgo(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Launch four meets both the three-day and the three-launch condition.
        launchInstalledDaysAgo(3);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pickingAHairstyleOpensItsSteps() {
        // Tag "1" must start StepsActivity with extra picI 1, and tag "2" with picI 2. The default
        // of 0 would fail the check.
        for (String tag : new String[] {"1", "2"}) {
            activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(StepsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(Integer.parseInt(tag), intent.getIntExtra("picI", 0));
            assertEquals("Main_Select_Click", lastEvent());
        }
    }

    /**
     * Taps Rate, then answers the first dialog with first and the second with second. Each call
     * adds two dialogs to the shown list. It returns the activity started in the end, or null.
     */
    private Intent answer(int first, int second) {
        tap(activity.getString(R.string.rate));
        // The dialog is shown through the main looper, so the looper is idled before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int button : new int[] {first, second}) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private String message(int index) {
        // Index into every dialog shown in this test, oldest first.
        Dialog dialog = ShadowDialog.getShownDialogs().get(index);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rateLeadsToStoreOrMail() {
        int yes = DialogInterface.BUTTON_POSITIVE, no = DialogInterface.BUTTON_NEGATIVE;
        // Yes then yes: dialog 0 asks whether the user likes the app, and dialog 1 offers the
        // store page.
        Intent market = answer(yes, yes);
        assertEquals(activity.getString(R.string.rate_like), message(0));
        assertEquals(activity.getString(R.string.rate_market), message(1));
        assertEquals("market://details?id=com.obtanix.hairstyle", market.getData().toString());

        // No then yes: dialog 2 is the first question again, and dialog 3 offers mail. The chooser
        // wraps a SENDTO intent with a percent-encoded subject and body.
        Intent chooser = answer(no, yes);
        assertEquals(activity.getString(R.string.rate_mail), message(3));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com?subject=Hairstyle%20feedback&body=Hello%2C%20I%20would%20like%20to%20say%3A",
                mail.getData().toString());

        // Saying no to the second question starts nothing, whichever answer came first.
        assertNull(answer(yes, no));
        assertNull(answer(no, no));
    }

    @Test
    public void moreAppsOpensStoreListing() {
        assertEquals("market://details?id=com.example.moreapps", tap(activity.getString(R.string.more_apps)).getData().toString());
        assertEquals("Main_More_Click", lastEvent());
    }

    @Test
    public void privacyPolicyOpensItsLink() {
        Intent intent = tap(activity.getString(R.string.privacy_policy));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_link), intent.getData().toString());
    }
}
