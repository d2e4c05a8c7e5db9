/*
 * Robolectric tests that drive the app the way the native game does. Each test starts AppActivity
 * afresh, sends a method name and JSON params through AndroidNDKHelper.ReceiveNativeCall, runs the
 * main looper until idle, and then checks the effects. Replies to the native side are read back
 * from log lines under AndroidNDKHelper.TAG, written as the callback name, a space and a JSON
 * object. Analytics hits are read from the "Tracker" log. Dialogs, started intents, alarms and
 * notifications are inspected through Robolectric shadows.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingService;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.ads.AdView;

import it.galsatia.redbitsdk.admob.RBAdMobManager;

/**
 * The jobs of shared/jobs.md, each from AppActivity's start through the native entry.
 */
@RunWith(RobolectricTestRunner.class)
public class RedBitFWProxyTest {

	/**
	 * A buy request for the first configured product id, answered under the callback "bought".
	 */
	private static final String BUY_KNOWN = "{\"callback\":\"bought\",\"product_id\":\"remove_ads\"}";

	private AppActivity activity;

	/** Starts the app as Android does, in a new process as far as the singletons go. */
	private void start() throws Exception {

		// Each listed class's static mInstance is cleared by reflection so the next build creates
		// new singletons bound to the new activity. Without this, a second start in one test would
		// reuse managers that hold the previous activity.
		for (Class<?> c : new Class<?>[] { RedBitFWProxy.class, RBAdMobManager.class, RBIABManager.class, RBUnityAdsManager.class }) {
			Field instance = c.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// setup takes the activity through create, start and resume. The idle that follows runs
		// whatever those steps posted before the test checks any reply.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		idle();
	}

	private static void call(String method, String params) throws Exception {

		AndroidNDKHelper.ReceiveNativeCall(method, params);
		// Idling after each call lets posted work, such as visibility changes and dialog results,
		// finish before assertions run.
		idle();
	}

	private static void idle() {

		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last message logged under the tag, or "". */
	private static String lastLog(String tag) {

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Returns an empty string when nothing was logged, so a contains check fails instead of
		// throwing.
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	/** The last reply sent to the native side under that callback, or null. */
	private static JSONObject reply(String callback) throws Exception {

		// Every entry is scanned and the last match wins. The prefix includes the space, so
		// "scores" does not match a "scoresX" line. For example, "bought {...}" with callback
		// "bought" is parsed from index 6 + 1 = 7.
		JSONObject last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidNDKHelper.TAG))
			if (item.msg.startsWith(callback + " "))
				last = new JSONObject(item.msg.substring(callback.length() + 1));
		return last;
	}

	private static AlertDialog dialog() {

		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {

		// Throws if no dialog has been shown.
		dialog().getButton(button).performClick();
		idle();
	}

	private static ConnectivityManager connectivity() {

		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Takes the network away and gives back what it was. */
	private static NetworkInfo goOffline() {

		NetworkInfo network = connectivity().getActiveNetworkInfo();
		// A null active network is how these tests model being offline; the returned info lets a
		// test restore the network later.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		return network;
	}

	/** The first view of that type right over the game. */
	private <T extends View> T overTheGame(Class<T> type) {

		ViewGroup content = activity.findViewById(android.R.id.content);
		// Searches only the direct children of the content frame, which is where addContentView
		// puts the splash, the app button and the ads.
		for (int i = 0; i < content.getChildCount(); i++)
			if (type.isInstance(content.getChildAt(i)))
				return type.cast(content.getChildAt(i));
		return null;
	}

	private Intent started() {

		// Each call consumes one started intent, so repeated calls return successive launches.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startJoinsTheProxyTheSplashAndTheManagers() throws Exception {

		start();
		assertNotNull(RedBitFWProxy.getJniInstance());
		assertTrue(activity.isSplashOnScreen());
		// A fetch reply right after start shows that Unity Ads was initialised during onCreate.
		assertNotNull(reply("unityAdsFetchCompletedCallback"));
	}

	@Test
	public void didInitSignsInAndRemovesTheSplash() throws Exception {

		start();
		// didInitReceiver with empty params is the game's signal that it has started.
		call("didInitReceiver", "{}");
		assertTrue(activity.isSignedIn());
		assertFalse(activity.isSplashOnScreen());
	}

	@Test
	public void alertShowsTitleAndMessageAndNothingWithoutAKey() throws Exception {

		start();
		call("displayAlertReceiver", "{\"title\":\"Hi\"}");
		// A title without a message shows no dialog at all.
		assertNull(dialog());
		call("displayAlertReceiver", "{\"title\":\"Hi\",\"message\":\"Well done\"}");
		assertEquals("Hi", shadowOf(dialog()).getTitle());
		assertEquals("Well done", shadowOf(dialog()).getMessage());
	}

	@Test
	public void openUrlStartsAViewIntent() throws Exception {

		start();
		call("openUrlReceiver", "{\"url\":\"http://example.com/\"}");
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/", intent.getDataString());
	}

	@Test
	public void openAppUrlTracksTheCrossPromotionAndOpensTheUrl() throws Exception {

		start();
		call("openAppUrlReceiver", "{\"category\":\"menu\",\"url\":\"market://details?id=x.y\",\"id\":\"x.y\"}");
		assertEquals("market://details?id=x.y", started().getDataString());
		// The tracker line carries the promotion's category as action and its id as label, which
		// is how trackCrossPromotion builds the hit.
		assertTrue(lastLog("Tracker").contains("action=menu"));
		assertTrue(lastLog("Tracker").contains("label=x.y"));
	}

	@Test
	public void checkInstalledAppAsksThePackageManager() throws Exception {

		start();
		RedBitFWProxy proxy = (RedBitFWProxy) RedBitFWProxy.getJniInstance();
		// The test app's own package is installed; the invented package is not.
		assertTrue(proxy.checkInstalledApp(activity.getPackageName()));
		assertFalse(proxy.checkInstalledApp("com.example.absent"));
	}

	@Test
	public void backButtonAsksToQuitAndYesFinishes() throws Exception {

		start();
		call("backButtonReceiver", "{}");
		assertEquals("Quit?", shadowOf(dialog()).getTitle());
		click(DialogInterface.BUTTON_POSITIVE);
		// Choosing yes in the quit dialog finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void interstitialShowsOverTheGameUntilBackClosesIt() throws Exception {

		start();
		call("displayInterstitial", "{}");
		// Displaying before any load does nothing, so the flag stays false.
		assertFalse(activity.interstitialOnScreen);
		call("loadInterstitial", "{}");
		assertNotNull(reply("interstitialLoadCallback"));
		call("displayInterstitial", "{}");
		assertTrue(activity.interstitialOnScreen);
		assertNotNull(activity.findViewById(R.id.close_button_id));
		// While an interstitial shows, back closes it instead of opening the quit dialog, which
		// the final assertNull checks.
		call("backButtonReceiver", "{}");
		assertFalse(activity.interstitialOnScreen);
		assertNull(activity.findViewById(R.id.close_button_id));
		assertNull(dialog());
	}

	@Test
	public void reviewPopupLeadsToAnEmailOrToTheStarsPopup() throws Exception {

		start();
		call("showReviewPopup", "{}");
		assertEquals(activity.getString(R.string.messaggio_review), shadowOf(dialog()).getMessage());
		// The negative answer starts a chooser, and the EXTRA_INTENT inside it carries the email
		// subject and text.
		click(DialogInterface.BUTTON_NEGATIVE);
		Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.oggetto_email), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.testo_email), email.getStringExtra(Intent.EXTRA_TEXT));
		call("showReviewPopup", "{}");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.messaggio_stars), shadowOf(dialog()).getMessage());
	}

	@Test
	public void starsPopupOpensTheStoreOrItsWebPageUntilNeverShow() throws Exception {

		start();
		call("showStarsPopup", "{}");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
		// With checkActivities(true), starting an intent that no activity resolves throws. The
		// market URI then has no handler, and the browser registered below handles the web page
		// instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		call("showStarsPopup", "{}");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(web.getDataString(), started().getDataString());
		call("showStarsPopup", "{}");
		click(DialogInterface.BUTTON_NEUTRAL);
		// reset clears the earlier dialog so dialog() can return null. The neutral answer just
		// before it must therefore stop the popup from showing again.
		ShadowAlertDialog.reset();
		call("showStarsPopup", "{}");
		assertNull(dialog());
	}

	@Test
	public void bannerShowsAtBottomOrTopAndGivesItsHeight() throws Exception {

		start();
		call("displayBanner", "{\"bottom\":true}");
		// AdSize.BANNER is 50 dp tall, and the load callback reports that as h.
		assertEquals(50, reply("bannerLoadCallback").getDouble("h"), 0);
		AdView banner = overTheGame(AdView.class);
		// Masking with VERTICAL_GRAVITY_MASK drops the CENTER_HORIZONTAL part of the gravity.
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		call("displayBanner", "{\"bottom\":false}");
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		call("hideBanner", "{}");
		assertEquals(View.GONE, banner.getVisibility());
		call("getBannerH", "{\"callback\":\"height\"}");
		// The height is still 50 after hiding, because it comes from the ad size and not from the
		// view.
		assertEquals(50, reply("height").getDouble("h"), 0);
	}

	@Test
	public void appButtonsShowOnlyOnceTheSplashIsGone() throws Exception {

		start();
		Button buttons = overTheGame(Button.class);
		call("showAppButtons", "{}");
		// While the splash is up, showAppButtons leaves the button hidden.
		assertEquals(View.GONE, buttons.getVisibility());
		call("didInitReceiver", "{}");
		call("showAppButtons", "{}");
		assertEquals(View.VISIBLE, buttons.getVisibility());
		buttons.performClick();
		assertEquals(RBAppConstants.kPublisherStoreUrl, started().getDataString());
		call("hideAppButtons", "{}");
		assertEquals(View.GONE, buttons.getVisibility());
	}

	@Test
	public void buyProductRefusesUnknownProductsAndOffline() throws Exception {

		start();
		call("buyProduct", "{\"callback\":\"bought\",\"product_id\":\"not_sold\"}");
		// An unknown id produces both an alert and an error reply.
		assertEquals("Product not available", shadowOf(dialog()).getMessage());
		assertEquals("Product not available", reply("bought").getString("error"));
		goOffline();
		call("buyProduct", BUY_KNOWN);
		assertFalse(reply("bought").getBoolean("status"));
		assertEquals("Internet connection not available", reply("bought").getString("error"));
		// Offline, the request is refused before reaching the store, so no failedTransaction reply
		// appears.
		assertNull(reply("failedTransactionCallback"));
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {

		start();
		call("buyProduct", BUY_KNOWN);
		// Without setPaying(true), the test store refuses the purchase.
		assertNotNull(reply("failedTransactionCallback"));
		assertNull(reply("productPurchasedCallback"));
	}

	@Test
	public void paidPurchaseIsReportedAgainUntilFinished() throws Exception {

		start();
		// The finally block resets this static flag so it cannot leak into other tests.
		InAppBillingService.setPaying(true);
		try {
			call("buyProduct", BUY_KNOWN);
			JSONObject purchase = reply("productPurchasedCallback");
			assertEquals("remove_ads", purchase.getString("product_id"));
			// Clearing the log means reply sees only what IAPReady sends.
			ShadowLog.clear();
			call("IAPReady", "{}");
			// IAPReady reports the unfinished purchase again with identical content.
			assertEquals(purchase.toString(), reply("productPurchasedCallback").toString());
			call("finishTransaction", "{\"transaction_id\":\"" + purchase.getString("transaction_id") + "\"}");
			ShadowLog.clear();
			call("IAPReady", "{}");
			// Once finishTransaction has consumed it, the purchase is no longer reported.
			assertNull(reply("productPurchasedCallback"));
		} finally {
			InAppBillingService.setPaying(false);
		}
	}

	@Test
	public void retrieveProductsListsTheProductsOrFailsOffline() throws Exception {

		start();
		call("retrieveProducts", "{\"callback\":\"products\"}");
		JSONArray products = reply("products").getJSONArray("products");
		// One product per configured id, in the same order, each with a price.
		assertEquals(RBAppConstants.kIABItemsIDs.length, products.length());
		assertEquals(RBAppConstants.kIABItemsIDs[0], products.getJSONObject(0).getString("id"));
		assertFalse(products.getJSONObject(0).getString("price").isEmpty());
		goOffline();
		call("retrieveProducts", "{\"callback\":\"products\"}");
		assertFalse(reply("products").getBoolean("status"));
	}

	@Test
	public void loginGameNetworkCanBeAskedAgainAfterAFailedSignIn() throws Exception {

		start();
		// The returned info is kept so the network can be restored for the second attempt.
		NetworkInfo network = goOffline();
		call("loginGameNetworkReceiver", "{}");
		assertFalse(activity.isSignedIn());
		shadowOf(connectivity()).setActiveNetworkInfo(network);
		// A second request works because onSignInFailed cleared loginGameNetworkRequested after
		// the offline failure.
		call("loginGameNetworkReceiver", "{}");
		assertTrue(activity.isSignedIn());
	}

	@Test
	public void openLeaderboardSignsInFirst() throws Exception {

		start();
		call("openLeaderboardReceiver", "{\"leaderboard\":0}");
		assertTrue(activity.isSignedIn());
		// The first call only signs in and does not open the leaderboard screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		call("openLeaderboardReceiver", "{\"leaderboard\":0}");
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10001, shown.requestCode);
		// The leaderboard index 0 is turned into the first entry of kLeaderboardsIDAndroid.
		assertEquals(RBAppConstants.kLeaderboardsIDAndroid[0], shown.intent.getStringExtra("leaderboardId"));
	}

	@Test
	public void scoresSubmittedWhileSignedInComeBackAtTheNextSignIn() throws Exception {

		start();
		call("getFriendsScoreAndNamesReceiver", "{\"leaderboard\":1,\"callback\":\"scores\"}");
		// Before sign-in, the scores query replies with status false.
		assertFalse(reply("scores").getBoolean("status"));
		call("submitScoreReceiver", "{\"leaderboard\":1,\"score\":99}");
		call("didInitReceiver", "{}");
		call("submitScoreReceiver", "{\"leaderboard\":1,\"score\":42,\"context\":\"skin3\"}");
		// Restarting clears every singleton, so the score below comes back without relying on the
		// previous proxy object.
		start();
		call("didInitReceiver", "{}");
		call("getFriendsScoreAndNamesReceiver", "{\"leaderboard\":1,\"callback\":\"scores\"}");
		JSONObject score = reply("scores").getJSONArray("scores").getJSONObject(0);
		assertEquals("42", score.getString("score"));
		// The context sent with the score comes back as skinId.
		assertEquals("skin3", score.getString("skinId"));
		assertFalse(score.getString("name").isEmpty());
	}

	@Test
	public void notificationsAreSetOnceAndPostTheirMessage() throws Exception {

		start();
		call("scheduleLocalNotifications", "{}");
		call("scheduleLocalNotifications", "{}");
		call("scheduleMissionNotifications", "{}");
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		long[] hours = new long[alarms.size()];
		for (int i = 0; i < hours.length; i++)
			hours[i] = Math.round((alarms.get(i).getTriggerAtMs() - System.currentTimeMillis()) / 3600000.0);
		java.util.Arrays.sort(hours);
		// Six alarms in total, so the second scheduleLocalNotifications call adds no duplicates.
		assertArrayEquals(new long[] { 24, 48, 72, 7 * 24, 28 * 24, 84 * 24 }, hours);
		// Firing the first alarm's PendingIntent runs AlarmReceiver, which posts the notification.
		alarms.get(0).operation.send();
		idle();
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("alarm_message"), shadowOf(notification).getContentText());
		assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void trackEventSendsAnEventHitWithItsLabelIfAny() throws Exception {

		start();
		call("trackEvent", "{\"category\":\"game\",\"action\":\"over\",\"label\":\"level 2\"}");
		assertTrue(lastLog("Tracker").contains("label=level 2"));
		call("trackEvent", "{\"category\":\"game\",\"action\":\"start\"}");
		assertTrue(lastLog("Tracker").contains("action=start"));
		// Without a label key, the hit carries no label field.
		assertFalse(lastLog("Tracker").contains("label"));
	}

	@Test
	public void watchedVideoGivesTheReward() throws Exception {

		start();
		call("canShowAds", "{\"callback\":\"ads\"}");
		assertTrue(reply("ads").getBoolean("canShowAds"));
		call("showIncentVideo", "{}");
		// A watched video sends the reward reply with an amount of 50.
		assertEquals(50, reply("unityAdsRewardCallback").getDouble("reward"), 0);
	}

	@Test
	public void offlineStartFailsTheUnityAdsFetch() throws Exception {

		// Going offline before start makes the Unity Ads fetch fail during initialisation.
		goOffline();
		start();
		assertNotNull(reply("unityAdsFetchFailedCallback"));
		call("canShowAds", "{\"callback\":\"ads\"}");
		assertFalse(reply("ads").getBoolean("canShowAds"));
	}
}
