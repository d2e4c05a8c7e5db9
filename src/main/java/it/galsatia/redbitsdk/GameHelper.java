/*
 * Wraps one GoogleApiClient that has this object as both its connection callback and its failure
 * listener. Any connect call, from onStart or from a user request, therefore ends in onConnected
 * or onConnectionFailed. Those pass the outcome to the owning AppActivity's onSignInSucceeded or
 * onSignInFailed. Being signed in simply means the client is connected.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps the Play Games client, signs the player in and tells AppActivity how sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private final AppActivity activity;
	private final GoogleApiClient client;

	public GameHelper(AppActivity activity) {

		this.activity = activity;
		client = new GoogleApiClient.Builder(activity, this, this).build();
	}

	/** Signs in as the game starts. */
	public void onStart(Activity activity) {

		client.connect();
	}

	public void beginUserInitiatedSignIn() {

		client.connect();
	}

	public boolean isSignedIn() {

		return client.isConnected();
	}

	public GoogleApiClient getApiClient() {

		return client;
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		activity.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Only the numeric error code is logged; the activity is told that sign-in failed but not
		// why.
		RBUtils.debugLog("Sign-in failed: " + result.getErrorCode());
		activity.onSignInFailed();
	}
}
