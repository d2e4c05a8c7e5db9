package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AdMob SDK's interstitial: it loads at once and shows as a solid placeholder
 * filling the frame it is given, once per load.
 */
public class InterstitialAd {

	private final Context context;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {

		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {

		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {

		loaded = true;
		adListener.onAdLoaded();
	}

	public boolean isLoaded() {

		return loaded;
	}

	public void show(ViewGroup frame) {

		View ad = new View(context);
		ad.setBackgroundColor(Color.rgb(0, 150, 80));
		frame.addView(ad, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loaded = false;
	}
}
