package com.unity3d.ads.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Unity Ads SDK: the fetch at init completes where there is an active network
 * and fails where there is none; a shown video plays to its end.
 */
public class UnityAds {

	private static IUnityAdsListener listener;
	private static boolean fetched;

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {

		UnityAds.listener = listener;
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		fetched = network != null && network.isConnected();
		if (fetched)
			listener.onFetchCompleted();
		else
			listener.onFetchFailed();
	}

	public static boolean canShow() {

		return fetched;
	}

	public static boolean show() {

		if (fetched)
			listener.onVideoCompleted("rewardedVideo", false);
		return fetched;
	}
}
