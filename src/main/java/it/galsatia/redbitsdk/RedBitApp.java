package it.galsatia.redbitsdk;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class RedBitApp extends Application {

	private Tracker tracker;

	/** The app's one analytics tracker, made on first use. */
	public synchronized Tracker getGlobalTracker() {

		if (tracker == null)
			tracker = GoogleAnalytics.getInstance(this).newTracker(RBAppConstants.kTrackingID);
		return tracker;
	}
}
