package it.galsatia.redbitsdk;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The launcher activity: it joins the game to the proxy and the services the proxy reaches.
 */
public class AppActivity extends RedBitCocosActivity {

	public GameHelper gHelper;
	/** True while an interstitial shows over the game. */
	public boolean interstitialOnScreen = false;

	private RedBitFWProxy proxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		proxy = RedBitFWProxy.getInstance(this);
		gHelper = new GameHelper(this);
		RBUtils.RBAppButtons.addButtons(this);
		RBUnityAdsManager.getInstance(this);
	}

	public boolean isSignedIn() {

		return gHelper.isSignedIn();
	}

	public void beginUserInitiatedSignIn() {

		gHelper.beginUserInitiatedSignIn();
	}

	public GoogleApiClient getApiClient() {

		return gHelper.getApiClient();
	}

	void onSignInSucceeded() {

		proxy.loginGameNetworkRequested = false;
		proxy.retrieveFriendsScores();
	}

	void onSignInFailed() {

		proxy.loginGameNetworkRequested = false;
	}
}
