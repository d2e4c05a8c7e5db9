package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's banner view: an ad loads at once and shows as a solid placeholder
 * of its size.
 */
public class AdView extends View {

	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {

		super(context);
		setBackgroundColor(Color.rgb(255, 200, 0));
	}

	public void setAdSize(AdSize adSize) {

		this.adSize = adSize;
	}

	public AdSize getAdSize() {

		return adSize;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {

		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {

		adListener.onAdLoaded();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density));
	}
}
