package com.google.android.gms.analytics;

import java.util.Map;

import android.util.Log;

/**
 * Stand-in for Google Analytics' tracker: send writes the hit to the log under the tag "Tracker".
 */
public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {

		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {

		Log.i("Tracker", trackingId + " " + hit);
	}
}
