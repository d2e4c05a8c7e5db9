/*
 * Static helpers: debug logging under the "RedBit" tag, a one-button alert, a check for an
 * installed package, and cross-promotion events sent through the application's analytics tracker.
 * RBAppButtons places a "more games" button over the game that opens the publisher's store search.
 * Its show and hide calls post to the button's own view, so they can come from any thread.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;

public class RBUtils {

	public static void debugLog(String message) {

		Log.d("RedBit", message);
	}

	public static void displayAlert(Context context, String title, String message) {

		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static boolean checkInstalledApp(Context context, String packageName) {

		try {
			// Only whether the lookup succeeds matters; flags 0 requests no extra package detail,
			// and NameNotFoundException is the not-installed answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The application context must be a RedBitApp for this cast. The event category is fixed to
	 * "CrossPromotion", the caller's category becomes the action and the id becomes the label.
	 */
	public static void trackCrossPromotion(Context context, String category, String id) {

		((RedBitApp) context.getApplicationContext()).getGlobalTracker().send(new HitBuilders.EventBuilder().setCategory("CrossPromotion").setAction(category).setLabel(id).build());
	}

	/**
	 * The app buttons over the game. The game shows and hides them from the GL thread.
	 */
	public static class RBAppButtons {

		private static View buttons;

		/** Puts the buttons over the game, hidden until the game shows them. */
		static void addButtons(final Activity activity) {

			Button moreGames = new Button(activity);
			moreGames.setText(R.string.more_games);
			moreGames.setVisibility(View.GONE);
			moreGames.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					trackCrossPromotion(activity, "AppButtons", RBAppConstants.kPublisherID);
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RBAppConstants.kPublisherStoreUrl)));
				}
			});
			// Goes straight into the content frame, anchored at bottom start. It is added after
			// the splash, so it draws above it.
			activity.addContentView(moreGames, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
			// showButtons and hideButtons dereference this view, so addButtons must have run
			// first; only the latest activity's button is kept.
			buttons = moreGames;
		}

		public static void showButtons() {

			setVisibility(View.VISIBLE);
		}

		public static void hideButtons() {

			setVisibility(View.GONE);
		}

		private static void setVisibility(final int visibility) {

			// post queues the change on the UI thread, so callers on the GL thread never touch the
			// view directly. The captured visibility must be final for the runnable.
			buttons.post(new Runnable() {

				@Override
				public void run() {

					buttons.setVisibility(visibility);
				}
			});
		}
	}
}
