/*
 * Singleton holding one banner and one interstitial for AppActivity; each is created on first use
 * and reused afterwards. Each ad's LoadListener broadcasts its fixed action name when AdMob
 * reports a load, which is the only way the game learns of loads. The interstitial is shown inside
 * an inflated frame with its own close button. AppActivity's interstitialOnScreen flag tracks
 * whether that frame is attached.
 */
package it.galsatia.redbitsdk.admob;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import it.galsatia.redbitsdk.AppActivity;
import it.galsatia.redbitsdk.R;
import it.galsatia.redbitsdk.RBAppConstants;

/**
 * AdMob's banner and interstitial over the game. Loaded ads reach the game as the local
 * broadcasts "AdMobBannerLoad" and "AdMobInterstitialLoad".
 */
public class RBAdMobManager {

	private static RBAdMobManager mInstance;

	private final AppActivity activity;
	private AdView banner;
	private InterstitialAd interstitial;

	private RBAdMobManager(AppActivity activity) {

		this.activity = activity;
	}

	/**
	 * The context must be an AppActivity for this cast. The first one is kept and later arguments
	 * are ignored.
	 */
	public static synchronized RBAdMobManager getInstance(Context context) {

		if (mInstance == null)
			mInstance = new RBAdMobManager((AppActivity) context);
		return mInstance;
	}

	public void displayBanner(boolean atBottom) {

		// For example, atBottom true gives CENTER_HORIZONTAL|BOTTOM and false gives
		// CENTER_HORIZONTAL|TOP.
		int gravity = Gravity.CENTER_HORIZONTAL | (atBottom ? Gravity.BOTTOM : Gravity.TOP);
		// Only the first call creates, attaches and loads the banner. Later calls just move and
		// show it, without a new ad request.
		if (banner == null) {
			banner = new AdView(activity);
			banner.setAdSize(AdSize.BANNER);
			banner.setAdUnitId(RBAppConstants.kAdMobBannerID);
			banner.setAdListener(new LoadListener("AdMobBannerLoad"));
			activity.addContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
			banner.loadAd(new AdRequest.Builder().build());
		}
		else
			((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity = gravity;
		banner.setVisibility(View.VISIBLE);
		// Changing the gravity field of existing layout params does not re-lay out the view by
		// itself, so a layout pass is requested here.
		banner.requestLayout();
	}

	public void hideBanner() {

		if (banner != null)
			banner.setVisibility(View.GONE);
	}

	/** The banner's height in points (dp), 0 while there is none. */
	public double getBannerHPoints() {

		// The height comes from the fixed BANNER size, so it is the same while the banner is
		// hidden or still loading. It becomes nonzero only after displayBanner has run once.
		return banner == null ? 0 : banner.getAdSize().getHeight();
	}

	public void loadInterstitial() {

		if (interstitial == null) {
			interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId(RBAppConstants.kAdMobInterstitialID);
			interstitial.setAdListener(new LoadListener("AdMobInterstitialLoad"));
		}
		// Every call issues a new request, on the same InterstitialAd once that exists.
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	/** Shows a loaded interstitial over the game until its close button is clicked. */
	public void displayInterstitial() {

		// Without a loaded ad nothing happens, and neither a broadcast nor a flag change signals
		// the skip.
		if (interstitial == null || !interstitial.isLoaded())
			return;
		// Inflated with no parent; the frame is attached full-screen only after show has been
		// given it and its close listener is set.
		final ViewGroup frame = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.interstitial, null);
		interstitial.show(frame);
		frame.findViewById(R.id.close_button_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((ViewGroup) frame.getParent()).removeView(frame);
				// Clearing this flag is how the rest of the app learns the frame is gone.
				activity.interstitialOnScreen = false;
			}
		});
		activity.addContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Set only after the frame is attached, so the flag is never true without a frame on
		// screen.
		activity.interstitialOnScreen = true;
	}

	private class LoadListener extends AdListener {

		private final String action;

		LoadListener(String action) {

			this.action = action;
		}

		@Override
		public void onAdLoaded() {

			// Each load sends only the action name, with no extras.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
		}
	}
}
