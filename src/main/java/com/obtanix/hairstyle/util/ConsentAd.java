/*
 * Asks once whether ads may be personalized and stores the answer in private SharedPreferences.
 * Later launches read the stored value and apply it without a dialog. Applying it sets
 * MyApplication's npa flag and then calls MainActivity.initAds, so the context given to init must
 * be a MainActivity. init must run first because it sets fContext and sharedPref, which showDialog
 * and the button handlers use.
 */
package com.obtanix.hairstyle.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obtanix.hairstyle.MainActivity;
import com.obtanix.hairstyle.MyApplication;
import com.obtanix.hairstyle.R;

public class ConsentAd {

    /**
     * 0 is also the default read when no value has been stored, which triggers the dialog.
     */
    private static final int CONSENT_NOT_PROVIDED = 0;
    private static final int CONSENT_ACCEPTED = 1;
    private static final int CONSENT_DECLINED = 2;
    private static final String PREF_FILE_NAME = "PrefFile";

    private SharedPreferences sharedPref;
    private Context fContext;

    private int consentProvided;

    /**
     * The key is the package name followed by a string resource.
     */
    private String getPrefKey() {
        return fContext.getPackageName() + fContext.getString(R.string.consent_pref_key);
    }

    public void showDialog() {

        final Dialog consentDialog = new Dialog(fContext);
        // Not cancelable, so the user must choose; the close button appears only after a choice.
        consentDialog.setCancelable(false);
        consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        consentDialog.setContentView(R.layout.dialog_consent_ad);


        final TextView textView = consentDialog.findViewById(R.id.textView);
        final TextView textView2 = consentDialog.findViewById(R.id.textView2);
        final TextView textViewAccepted = consentDialog.findViewById(R.id.textViewAccepted);
        final TextView textViewDeclined = consentDialog.findViewById(R.id.textViewDeclined);

        final Button agreeButton = consentDialog.findViewById(R.id.agreeButton);
        final Button noAgreeButton = consentDialog.findViewById(R.id.noAgreeButton);
        final Button closeWindow = consentDialog.findViewById(R.id.closeWindow);



        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                // apply() writes in the background; initConsent is called at once so ads start in
                // this session.
                editor.putInt(getPrefKey(), CONSENT_ACCEPTED);
                editor.apply();

                initConsent(CONSENT_ACCEPTED);

                // INVISIBLE keeps the buttons' space in the layout while the accepted message
                // replaces the explanation.
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewAccepted.setVisibility(View.VISIBLE);
            }
        });

        noAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), CONSENT_DECLINED);
                editor.apply();

                initConsent(CONSENT_DECLINED);

                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewDeclined.setVisibility(View.VISIBLE);
            }
        });

        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentDialog.dismiss();
            }
        });


        consentDialog.show();

        // A link movement method makes links in these texts clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textViewAccepted.setMovementMethod(LinkMovementMethod.getInstance());
        textViewDeclined.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void init(Context context) {

        fContext = context;

        sharedPref = fContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        consentProvided = sharedPref.getInt(getPrefKey(), CONSENT_NOT_PROVIDED);

        // Any nonzero stored value goes straight to initConsent, where only CONSENT_DECLINED turns
        // on non-personalized ads.
        if (consentProvided == CONSENT_NOT_PROVIDED) {
            showDialog();
        } else {
            initConsent(consentProvided);
        }
    }

    /**
     * The casts require the application to be MyApplication and fContext to be MainActivity; any
     * other type throws ClassCastException.
     */
    public void initConsent(int consentValue) {
        // Declined consent means non-personalized ads
        ((MyApplication)fContext.getApplicationContext()).setNPA(consentValue == CONSENT_DECLINED);
        ((MainActivity)fContext).initAds();
    }

}
