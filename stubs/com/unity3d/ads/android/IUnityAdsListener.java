package com.unity3d.ads.android;

/**
 * Stand-in for the Unity Ads SDK's listener, with the events the app handles.
 */
public interface IUnityAdsListener {

	void onFetchCompleted();

	void onFetchFailed();

	void onVideoCompleted(String rewardItemKey, boolean skipped);
}
