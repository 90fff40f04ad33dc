/*
 * Opens StepsActivity with the intent MainActivity starts when a hairstyle is tapped. It checks
 * the pictures, the count and order of the steps, the banner request, the back button and sharing.
 * Native graphics mode lets bitmaps decode real pixels, and pictures are matched by their top-left
 * pixel. Sharing is expected to write the picked picture as a PNG under the cache directory and
 * send it through a content URI. The test then reads that URI back and compares it with the file.
 */
package com.obtanix.hairstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Jobs 8 and 9: the steps screen of a hairstyle picked on the home screen, and sharing it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepsActivityTest {

    private StepsActivity open(String tag) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.getWindow().getDecorView().findViewWithTag(tag).performClick();
        // The started intent carries the picI extra, so building StepsActivity with it matches a
        // real tap.
        return Robolectric.buildActivity(StepsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The pictures are plain colours, so one pixel tells them apart. */
    private static int colour(ImageView view) {
        // Throws ClassCastException if the view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static int colour(StepsActivity activity, String picture) {
        // getIdentifier returns 0 when no drawable has this name, and decoding then fails.
        int id = activity.getResources().getIdentifier(picture, "drawable", activity.getPackageName());
        return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(0, 0);
    }

    @Test
    public void showsPictureStepsInOrderAndBannerThenBack() {
        for (String n : new String[] {"1", "2"}) {
            StepsActivity activity = open(n);
            assertEquals(colour(activity, "pic_" + n), colour(activity.findViewById(R.id.resultView)));
            LinearLayout list = activity.findViewById(R.id.listLayout);
            // The step count is the text of string resource "pics_<n>", parsed as an int. There
            // must be one child per step.
            int steps = Integer.parseInt(activity.getString(activity.getResources().getIdentifier("pics_" + n, "string", activity.getPackageName())));
            assertEquals(steps, list.getChildCount());
            for (int i = 1; i <= steps; i++) {
                // Pictures are numbered from 1 and children from 0, so child i - 1 must show
                // pic_<n>_<i>.
                assertEquals(colour(activity, "pic_" + n + "_" + i), colour((ImageView) list.getChildAt(i - 1)));
            }
            AdView banner = activity.findViewById(R.id.adView);
            assertEquals("G", banner.getRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("max_ad_content_rating"));

            MainActivityTest.withText(activity, activity.getString(R.string.back)).performClick();
            // Back finishes StepsActivity, returning to the home screen that is still below it.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void shareSendsPictureThroughFileProvider() throws Exception {
        StepsActivity activity = open("2");
        MainActivityTest.withText(activity, activity.getString(R.string.share)).performClick();

        // The click must have written this file before it returned, since it is read straight
        // away.
        File file = new File(activity.getCacheDir(), "images/Hairstyle.png");
        assertEquals(colour(activity, "pic_2"), BitmapFactory.decodeFile(file.getPath()).getPixel(0, 0));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.shareVia), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // Without the read grant, the app that receives the intent could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The text is the shareLink string, a space, then the app's store link.
        assertEquals(activity.getString(R.string.shareLink) + " https://play.google.com/store/apps/details?id=com.obtanix.hairstyle",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.obtanix.hairstyle.fileprovider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Reading through the resolver gives the same bytes as the cache file, so the URI
            // points to that file.
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        // The share tap must be the latest analytics event.
        assertEquals("Steps_Share_Click", MainActivityTest.lastEvent());
    }
}
