/*
 * Starts Unity Ads once per process with the configured game id and this object as listener. Fetch
 * success, fetch failure and each unskipped video completion are forwarded as the local broadcasts
 * "UnityAdsFetchCompleted", "UnityAdsFetchFailed" and "UnityAdsReward".
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

/**
 * Unity Ads' rewarded videos. The fetch result and the reward reach the game as local broadcasts.
 */
public class RBUnityAdsManager implements IUnityAdsListener {

	private static RBUnityAdsManager mInstance;

	private final Context context;

	private RBUnityAdsManager(Context context) {

		this.context = context;
		// The context must be an Activity for this cast; an application context would throw
		// ClassCastException.
		UnityAds.init((Activity) context, RBAppConstants.kUnityAdsGameID, this);
	}

	public static synchronized RBUnityAdsManager getInstance(Context context) {

		if (mInstance == null)
			mInstance = new RBUnityAdsManager(context);
		return mInstance;
	}

	public boolean canShowAds() {

		return UnityAds.canShow();
	}

	public void showIncentVideo() {

		// A call while no video is ready is ignored without any broadcast.
		if (UnityAds.canShow())
			UnityAds.show();
	}

	@Override
	public void onFetchCompleted() {

		send("UnityAdsFetchCompleted");
	}

	@Override
	public void onFetchFailed() {

		send("UnityAdsFetchFailed");
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {

		// A skipped video sends nothing, so the game receives neither a reward nor any other
		// signal.
		if (!skipped)
			send("UnityAdsReward");
	}

	private void send(String action) {

		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
	}
}
