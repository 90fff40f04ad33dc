/*
 * Shows one hairstyle's result image and its step images, chosen by the index "picI" from the
 * launching intent. All resources are found by name: string pics_<i> holds the step count,
 * drawable pic_<i> is the result, and pic_<i>_<n> are the steps. A banner ad loads on create.
 * Share saves the result bitmap as a PNG in the cache and offers it to other apps through a
 * FileProvider URI.
 */
package com.obtanix.hairstyle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StepsActivity extends AppCompatActivity {

    private void initAds() {
        AdView adView = findViewById(R.id.adView);
        // The request comes from MyApplication, so the npa setting stored by consent applies here
        // too.
        adView.loadAd(((MyApplication)getApplication()).getAdRequest());
    }

    /**
     * Writes the bitmap to cache/images/<fileName>.png, then maps that same path to a content URI
     * using the authority "<package>.fileprovider". A repeated file name overwrites the earlier
     * file.
     */
    private void shareBitmap(Bitmap bitmap, String fileName, String extText) {
        try {
            File file = new File(getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream stream = new FileOutputStream(file + "/" + fileName + ".png");
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();

            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, fileName + ".png");
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, extText);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.shareVia)));
            }
        } catch(IOException exc){
            exc.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_steps);
        initAds();

        // Example: picI 4 looks up string pics_4; if it holds "5", the loop adds pic_4_1 to
        // pic_4_5.
        int picI = getIntent().getExtras().getInt("picI");
        int picNum = Integer.parseInt(getString(
                getResources().getIdentifier("pics_" + Integer.toString(picI), "string", getPackageName())));

        ImageView resultView  = findViewById(R.id.resultView);
        // getIdentifier returns 0 when no drawable has that name.
        int imgID = getResources().getIdentifier("pic_" + Integer.toString(picI), "drawable", getPackageName());
        resultView.setImageResource(imgID);

        // Build the list of step images dynamically
        LinearLayout listLayout = findViewById(R.id.listLayout);
        int imgLayoutPadding = (int)getResources().getDimension(R.dimen.selection_image_padding);
        int imgLayoutMargin = (int)getResources().getDimension(R.dimen.selection_image_margin);
        int imgLayoutBackground;
        // Context.getColor exists only from API 23; older devices use the Resources method
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            imgLayoutBackground = getColor(R.color.colorSelectionBG);
        } else {
            imgLayoutBackground = getResources().getColor(R.color.colorSelectionBG);
        }

        for (int idx = 1; idx <= picNum; idx++) {
            ImageView imgView = new ImageView(this);
            imgID = getResources().getIdentifier("pic_" + Integer.toString(picI) + "_" + Integer.toString(idx), "drawable", getPackageName());
            imgView.setImageResource(imgID);
            imgView.setAdjustViewBounds(true);
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgView.setBackgroundColor(imgLayoutBackground);
            imgView.setPadding(imgLayoutPadding, imgLayoutPadding, imgLayoutPadding, imgLayoutPadding);

            // Each step image fills the width, sizes its height to its content, and has weight 1.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(imgLayoutMargin, imgLayoutMargin, imgLayoutMargin, imgLayoutMargin);
            imgView.setLayoutParams(layoutParams);

            // Inserting at idx-1 keeps the steps in order at the top of listLayout, ahead of any
            // children the layout already has.
            listLayout.addView(imgView, idx-1);
        }
    }

    public void share(View view) {
        FlurryAgent.logEvent("Steps_Share_Click");

        ImageView resultView  = findViewById(R.id.resultView);

        // The cast requires the result view's drawable to be a BitmapDrawable.
        Bitmap bm = ((BitmapDrawable) resultView.getDrawable()).getBitmap();
        String extText = getString(R.string.shareLink) + " https://play.google.com/store/apps/details?id=" + getPackageName();
        // The fixed name "Hairstyle" means every share reuses the same cache file.
        shareBitmap(bm, "Hairstyle", extText);
    }

    public void back(View view) {
        finish();
    }
}
