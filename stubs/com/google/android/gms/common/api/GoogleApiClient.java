/*
 * Unlike the real client, which connects asynchronously, this stub calls onConnected or
 * onConnectionFailed within connect itself, judging only by whether a network is active.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

/**
 * Stand-in for Google Play services' client. Connecting signs in a local player at once where
 * there is an active network, and fails where there is none.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {

			client.context = context;
			client.callbacks = callbacks;
			client.failedListener = failedListener;
		}

		public GoogleApiClient build() {

			return client;
		}
	}

	private Context context;
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	private Player player;

	public void connect() {

		if (player != null)
			return;
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network != null && network.isConnected()) {
			player = new Player("local", "Player");
			callbacks.onConnected(null);
		}
		else
			failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
	}

	public boolean isConnected() {

		return player != null;
	}

	public Player getPlayer() {

		return player;
	}
}
