/*
 * A panel with a banner ad and yes and no buttons whose clicks go to an ExitPanelListener. The ad
 * unit id is stored as encrypted bytes and decrypted with AesUtil and the key in ServerInfoStore,
 * both for the banner and for the interstitial. The static showInterstitial starts loading an
 * interstitial and shows a cancellable spinner dialog. The dialog's dismiss listener and the ad
 * listener share one cancel flag.
 */
package com.lanrorio.sharedviewer.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrorio.framework.util.AesUtil;
import com.lanrorio.sharedviewer.R;
import com.lanrorio.sharedviewer.config.ServerInfoStore;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 
 * 
 *        A set view for admob-ads which contains confirm dialog. It provide
 *        interfaces for setting listeners to respond to dialog events.
 */
public class MyNewAdView extends LinearLayout implements View.OnClickListener {

	/**
	 * Encrypted ad unit id, used by both the banner and the interstitial.
	 */
	private static byte[] adUnitIdBytes = { -72, -18, 121, -32, -51, 64, 21,
			-53, 13, 30, 14, 19, -72, 15, 113, -79 };

	/**
	 * Banner ad view.
	 */
	AdView adView;

	/**
	 * just handler
	 */
	Handler handler;

	/**
	 * no-button
	 */
	Button noButton;

	/**
	 * yes-button
	 */
	Button yesButton;

	/**
	 * callback interface.
	 */
	ExitPanelListener callback;

	AdViewHolder viewHolder = new AdViewHolder(this);

	/**
	 * 広告リスナー
	 */
	AdListener adListener = new BannerAdListener(this);

	public MyNewAdView(Context context) {
		super(context);
		initViews(context);
	}

	public MyNewAdView(Context context, AttributeSet attr) {
		super(context, attr);
		initViews(context);
	}

	private void initViews(Context context) {
		handler = new Handler(Looper.getMainLooper());
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.ad_view, null);
		addView(viewGroup);
		adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AesUtil.decryptBytes(ServerInfoStore.secretKey,
				adUnitIdBytes));
		adView.setAdListener(adListener);
		// Index 1 puts the banner right after the first child of the inflated layout.
		viewGroup.addView(adView, 1);
		// Loading starts as soon as the view is built.
		adView.loadAd(buildAdRequest());
		noButton = (Button) findViewById(R.id.noBtn);
		yesButton = (Button) findViewById(R.id.yesBtn);
		noButton.setOnClickListener(this);
		yesButton.setOnClickListener(this);
	}

	/**
	 * Set callback interface.
	 * 
	 * @param callback
	 */
	public void setCallback(ExitPanelListener callback) {
		this.callback = callback;
	}

	/**
	 * The emulator is registered as a test device; the same request is used for both ad types.
	 */
	private static AdRequest buildAdRequest() {
		return new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	}

	/**
	 * 広告をもつViewがウィンドウから消えたときに呼ばれるメソッド。 リソースの開放を行う
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			// Any exception from destroy is ignored, so super.onDetachedFromWindow still runs.
			adView.destroy();
		} catch (Exception e) {

		}
		super.onDetachedFromWindow();
	}

	/**
	 * Show interstitial advertisement at the context.
	 * 
	 * @param context
	 */
	public static void showInterstitial(Context context) {
		InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(AesUtil.decryptBytes(
				ServerInfoStore.secretKey, adUnitIdBytes));
		interstitialAd.loadAd(buildAdRequest());
		// One AtomicBoolean is handed to both listeners, so the dialog's dismissal and the ad
		// callbacks can share state across threads.
		final AtomicBoolean canceled = new AtomicBoolean(false);
		ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle(context.getResources().getString(R.string.info));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(context.getResources().getString(
				R.string.loading_ad_info));
		progress.show();
		progress.setCancelable(true);
		progress.setOnDismissListener(new DismissFlagListener(canceled));
		interstitialAd.setAdListener(new InterstitialAdListener(canceled,
				interstitialAd, context, progress));
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// setCallback must be called before any click; with no callback set, a click throws
		// NullPointerException.
		if (v == noButton) {
			// notify caller that "no" button is pushed.
			callback.onNoClicked();
		} else if (v == yesButton) {
			// notify caller that "yes" button is pushed.
			callback.onYesClicked();
		}
	}
}
