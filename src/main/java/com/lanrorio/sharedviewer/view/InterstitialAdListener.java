package com.lanrorio.sharedviewer.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrorio.sharedviewer.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * When the ad has loaded, it is shown with a hint only if the shared flag is still false. The
 * progress dialog is always dismissed afterwards.
 */
final class InterstitialAdListener extends AdListener {
    InterstitialAdListener(AtomicBoolean flag, InterstitialAd ad, Context context, ProgressDialog dialog) {
        super();
        this.flag = flag;
        this.interstitialAd = ad;
        this.context = context;
        this.dialog = dialog;
    }
    
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (!flag.get()) {
            interstitialAd.show();
            Toast.makeText(context, R.string.please_click_the_ad, Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
    }
    
    final AtomicBoolean flag;
    final InterstitialAd interstitialAd;
    final Context context;
    final ProgressDialog dialog;
}
