/*
 * Bridges the native game layer and Android services: AndroidNDKHelper is handed this singleton as
 * its receiver, and native calls arrive at the public methods that take a JSONObject. Handlers
 * read their arguments from the JSON, post to the UI thread when they touch dialogs, views or ads,
 * and forward to the ad, billing, sign-in, leaderboard, alarm and analytics helpers. Results
 * travel back as a JSONObject wrapped in a CocosRunnable and queued on the GL thread. The callback
 * name is either fixed, when the result comes from a local broadcast, or taken from the caller's
 * "callback" field. Friends' leaderboard scores are fetched asynchronously into a shared map and
 * served from it on a later request.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import it.galsatia.redbitsdk.admob.RBAdMobManager;
import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One proxy exists per process; several handlers cast the stored context to AppActivity or
 * RedBitCocosActivity, so the context given to the first getInstance call must be that activity.
 */
public class RedBitFWProxy {

	/**
	 * Set once, by the first getInstance call; later calls return the existing proxy and ignore
	 * their context argument.
	 */
	private Context context;
	private static RedBitFWProxy mInstance;
    /**
     * Set by the rating dialog's neutral button and kept only in memory, so it returns to false
     * when the process starts again.
     */
    private boolean starPopupDeclined = false;
    /**
     * Lets loginGameNetworkReceiver start a user-initiated sign-in only once; this class never
     * sets it back to false, though it is public.
     */
    public boolean loginGameNetworkRequested = false;
    /**
     * It must stay distinct from the other request codes the activity handles in its result
     * callback.
     */
    private  static final int REQUEST_LEADERBOARD = 10001;
    
    /**
     * Friends' leaderboard entries keyed by leaderboard ID, written by
     * retrieveLeaderboardFriendsScores and read by getFriendsScoreAndNamesReceiver; each
     * successful fetch replaces the whole list for its key.
     */
    private HashMap<String,ArrayList<Bundle>> scores = new HashMap<String,ArrayList<Bundle>>();
    
	/**
	 * Registers this object with AndroidNDKHelper so that native calls reach its methods, then
	 * subscribes each receiver field to its action; the field initializers run before this body,
	 * so the receivers are non-null here.
	 */
	private RedBitFWProxy(Context context){
		this.context=context;
		
		AndroidNDKHelper.SetNDKReceiver(this);
		
		// The local broadcast manager delivers only broadcasts sent inside this app process, and
		// each action string must equal the one its sender uses.
		LocalBroadcastManager.getInstance(context).registerReceiver(adMobBannerLoadReceiver, new IntentFilter("AdMobBannerLoad"));
		LocalBroadcastManager.getInstance(context).registerReceiver(adMobInterstitialLoadReceiver, new IntentFilter("AdMobInterstitialLoad"));
		LocalBroadcastManager.getInstance(context).registerReceiver(failedTransactionReceiver, new IntentFilter("failedTransaction"));
		LocalBroadcastManager.getInstance(context).registerReceiver(productPurchasedReceiver, new IntentFilter("productPurchased"));
		LocalBroadcastManager.getInstance(context).registerReceiver(unityAdsFetchCompletedReceiver, new IntentFilter("UnityAdsFetchCompleted"));
		LocalBroadcastManager.getInstance(context).registerReceiver(unityAdsFetchFailedReceiver, new IntentFilter("UnityAdsFetchFailed"));
		LocalBroadcastManager.getInstance(context).registerReceiver(unityAdsRewardReceiver, new IntentFilter("UnityAdsReward"));													
	}
	
	/**
	 * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
	 * locked re-test stops two racing callers from each building a proxy and registering the
	 * receivers twice.
	 */
	static RedBitFWProxy getInstance(Context context){
		
		if(mInstance == null){
			synchronized (RedBitFWProxy.class) {
				if(mInstance == null){
					mInstance = new RedBitFWProxy(context);
				}
			}
		}
		
		return mInstance;
	}
	
	/**
	 * Returns null until getInstance has run once.
	 */
	public static Object getJniInstance(){
		return mInstance;
	}
	
	/**
	 * The params argument is unused; both steps act on the activity, so they are posted to its UI
	 * thread.
	 */
	public void didInitReceiver(JSONObject params) {

		RBUtils.debugLog("didInit");
		
		final AppActivity activity = ((AppActivity)context);
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {			
				activity.gHelper.onStart(activity);
				activity.checkSplash();
			}
		});
	}
	
	/**
	 * Both "title" and "message" are required; if either is missing, the JSONException is logged
	 * and no alert is shown.
	 */
	public void displayAlertReceiver(JSONObject params) {
		
		try {
			
			final String title = params.getString("title");
			final String message = params.getString("message");
			
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					RBUtils.displayAlert(context, title, message);
				}
			});
			
		} catch (JSONException e) {
			
			RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
		}
	}

	/**
	 * A missing "url" is logged and nothing opens; otherwise the link is opened on the UI thread.
	 */
	public void openUrlReceiver(JSONObject params) {
		
		try {
			
			final String url = params.getString("url");
			
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					openUrl(url);
				}
			});
			
		} catch (JSONException e) {
			
			RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
		}
	}

	/**
	 * The cross-promotion click is recorded before the link opens, and all three fields must be
	 * present for either step to happen.
	 */
	public void openAppUrlReceiver(JSONObject params) {
		
		try {
			
			final String category = params.getString("category");
			final String url = params.getString("url");
			final String id = params.getString("id");
			
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					RBUtils.trackCrossPromotion(context, category, id);
					
					openUrl(url);
				}
			});
			
		} catch (JSONException e) {
			
			RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
		}
	}

	/**
	 * The link is launched through ACTION_VIEW with whatever app handles it;
	 * FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity context.
	 */
	private void openUrl(String url){
		
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   		context.startActivity(intent);
	}
	
	/**
	 * Delegates to RBUtils using the stored context; the answer goes straight back to the caller.
	 */
	public boolean checkInstalledApp(String packageName) {

		return RBUtils.checkInstalledApp(context, packageName);
	}
	
	/**
	 * While an interstitial is showing, back is mapped to a click on its close button. Otherwise a
	 * quit confirmation appears, where Yes finishes the activity.
	 */
	public void backButtonReceiver(JSONObject params) {
		
		final AppActivity activity = ((AppActivity)context);
		
		if(activity.interstitialOnScreen){
			
			View closeButton = activity.findViewById(R.id.close_button_id);
			
			closeButton.performClick();
		}
		else{
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					AlertDialog.Builder bld = new AlertDialog.Builder(context);
					bld.setTitle("Quit?");
					bld.setMessage("Are you sure you want to quit the game?");

					bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							activity.finish();
						}
					});

					// A null listener makes No just dismiss the dialog.
					bld.setNegativeButton("No", null);
					
					bld.create().show();
				}
			});
		}
	}


	//review popup
	public void showReviewPopup(JSONObject params){
		
		// The params argument is ignored; the title and message come from string resources.
		new AlertDialog.Builder(context)
        .setTitle(R.string.popup_title)
        .setMessage(R.string.messaggio_review)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	// Agreeing leads to the store rating prompt; declining opens the email chooser
            	// instead.
            	showStarsPopup(null);
            }
         })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	// EXTRA_EMAIL pre-fills the recipient, and the subject and body come from string
            	// resources. The chooser lets the player pick a mail app each time.
            	Intent intent = new Intent(Intent.ACTION_SEND);
            	intent.setType("text/html");
            	intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@gamestudio.example"});
            	intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.oggetto_email));
            	intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.testo_email));
            	context.startActivity(Intent.createChooser(intent, "Send Email"));
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
		
	}
	
	//stars popup
	public void showStarsPopup(JSONObject params){
		
        // Once the player chooses "never show", every later call does nothing for the life of this
        // proxy, including the call chained from the review popup.
        if(!starPopupDeclined){
            
            new AlertDialog.Builder(context)
            .setTitle(R.string.popup_title)
            .setMessage(R.string.messaggio_stars)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    // The market: scheme opens the store app directly; if no activity handles it,
                    // the ActivityNotFoundException branch opens the web store page for the same
                    // package instead.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {	
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ context.getPackageName())));
                    }
                }
            })
            .setNeutralButton(R.string.never_show, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    starPopupDeclined = true;
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
            {
                
                // An empty listener: No only dismisses, leaving starPopupDeclined false so that
                // the dialog can appear again.
                public void onClick(DialogInterface dialog, int which) {}
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
            
        }
        
	}
	
	//AdMob Banner
	private BroadcastReceiver adMobBannerLoadReceiver = new BroadcastReceiver() {
		
        // Sends the banner height under "h" to the fixed bannerLoadCallback. The onReceive context
        // parameter shadows the proxy's field, so the ad manager is looked up with the broadcast's
        // context.
        @Override      
        public void onReceive(Context context, Intent intent) {
        	
            try {
            	
        		JSONObject message = new JSONObject();
        		
    			double bannerH = RBAdMobManager.getInstance(context).getBannerHPoints();
    			
        		message.put("h", bannerH);
        		
        		Cocos2dxHelper.runOnGLThread(new CocosRunnable("bannerLoadCallback", message));
				
			} catch (JSONException e) {

				RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
			}
        }
	};
	
	//AdMob Interstitial
	private BroadcastReceiver adMobInterstitialLoadReceiver = new BroadcastReceiver() {
		
        // The message is empty because the callback name alone tells native code that an
        // interstitial has loaded.
        @Override      
        public void onReceive(Context context, Intent intent) {
        	
    		JSONObject message = new JSONObject();
        		
    		Cocos2dxHelper.runOnGLThread(new CocosRunnable("interstitialLoadCallback", message));
        }
	};	
	
	/**
	 * The ad manager is called on the UI thread, and params is unused.
	 */
	public void loadInterstitial(JSONObject params) {
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RBAdMobManager.getInstance(context).loadInterstitial();
			}
		});
	}

	/**
	 * The same UI-thread hand-off as loadInterstitial; params is unused.
	 */
	public void displayInterstitial(JSONObject params) {
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RBAdMobManager.getInstance(context).displayInterstitial();
			}
		});
	}

	/**
	 * A missing or non-boolean "bottom" key is logged, and no banner is shown.
	 */
	public void displayBanner(JSONObject params) {

		try {
			
			boolean atBottom = params.getBoolean("bottom");

			((Activity)context).runOnUiThread(new DisplayBannerRunnable(atBottom));
			
		} catch (JSONException e) {
			RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
		}
	}
	
	/**
	 * Holds the position flag for the UI-thread task; a named class is used because an anonymous
	 * one could capture only a final local, and atBottom is not final.
	 */
	private class DisplayBannerRunnable implements Runnable{

		private boolean atBottom;
		
		public DisplayBannerRunnable(boolean atBottom){

			this.atBottom = atBottom;
		}
		
		@Override
		public void run() {

			RBAdMobManager.getInstance(context).displayBanner(atBottom);
		}
	};

	public void hideBanner(JSONObject params) {
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RBAdMobManager.getInstance(context).hideBanner();
			}
		});
	}

	/**
	 * Unlike the broadcast path, the caller chooses the callback name here. The height is whatever
	 * the ad manager reports at the moment of the call.
	 */
	public void getBannerH(JSONObject params) {

		try {
			
    		String callback = params.getString("callback");
    		
    		JSONObject message = new JSONObject();

			double bannerH = RBAdMobManager.getInstance(context).getBannerHPoints();
			
    		message.put("h", bannerH);
    		
    		Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));

		} catch (JSONException e) {

			RBUtils.debugLog(e.getMessage());
		}
	}
	
	/**
	 * App buttons stay hidden while the splash screen is showing; the cast requires the context to
	 * be a RedBitCocosActivity.
	 */
	public void showAppButtons(JSONObject params) {
		
		if(!((RedBitCocosActivity) context).isSplashOnScreen())
			RBUtils.RBAppButtons.showButtons();
	}

	public void hideAppButtons(JSONObject params) {

		RBUtils.RBAppButtons.hideButtons();
	}	

	/**
	 * Has an empty body, so calls with this name have no effect.
	 */
	public void updateButtonsPositions(JSONObject params) {
	}

	/**
	 * When native code signals that billing is ready, consumable purchases are checked on the UI
	 * thread; params is unused.
	 */
	public void IAPReady(JSONObject params) {
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RBIABManager.getInstance(context).checkConsumable();
			}
		});
	}

	/**
	 * When offline, or when product_id is not listed in kIABItemsIDs, an alert is shown and status
	 * false with the same error text goes to the caller's callback. Only a connected request for a
	 * listed product reaches the billing manager, and that path sends nothing to the callback
	 * here.
	 */
	public void buyProduct(JSONObject params) {
		
		try {
    		
			boolean isConnected = false;

    		String callback = params.getString("callback");
    		String product_id = params.getString("product_id");

    		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    		// A null active network means no connection; isConnectedOrConnecting also counts a
    		// network that is still being set up as available.
    		isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    		
    		if(!isConnected){

    			RBUtils.displayAlert(context, "Warning", "Internet connection not available");
    			
    			try {
        			
    				JSONObject message = new JSONObject();
    				
    				message.put("status", false);
    				message.put("error", "Internet connection not available");
    				
        			Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
    				
    			} catch (JSONException e) {

    				RBUtils.debugLog("RedBitFWProxy:: " + e.getMessage());
    			}
    			
    		}
    		else if(!Arrays.asList(RBAppConstants.kIABItemsIDs).contains(product_id)){
    			
    			RBUtils.displayAlert(context, "Warning", "Product not available");
    			
    			try {
			
    				JSONObject message = new JSONObject();
    				
    				message.put("status", false);
    				message.put("error", "Product not available");
    				
        			Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));

    			} catch (JSONException e) {

    				RBUtils.debugLog("RedBitFWProxy::buyProduct " + e.getMessage());
    			}
    		}
    		else{
    			
    			RBIABManager.getInstance(context).buyProduct(product_id);
    		}
    		
		} catch (JSONException e) {

			RBUtils.debugLog("RedBitFWProxy:: " + e.getMessage());
		}
	}

	/**
	 * The ID goes to the billing manager unchanged; a missing "transaction_id" is logged and
	 * nothing is finished.
	 */
	public void finishTransaction(JSONObject params) {
		
		try {
			
    		String transaction_id = params.getString("transaction_id");
    		
    		RBIABManager.getInstance(context).finishTransaction(transaction_id);
			
		} catch (JSONException e) {

			RBUtils.debugLog("RedBitFWProxy:: " + e.getMessage());
		}
	}

	/**
	 * The callback name is bound into the listener, so the product list is later delivered to the
	 * native function the caller named.
	 */
	public void retrieveProducts(JSONObject params) {

		try {

			String callback = params.getString("callback");
			
			RBIABManager.getInstance(context).retrieveProducts(new OnProductsRetrievedListenerCallback(callback));
			
		} catch (JSONException e) {
			
			RBUtils.debugLog("RedBitFWProxy:: " + e.getMessage());
		}
		
	}
	
	/**
	 * Turns the billing result into {status, products: [{title, id, price}]}; when retrieval
	 * fails, only status false is sent.
	 */
	private class OnProductsRetrievedListenerCallback implements RBIABManager.OnProductsRetrievedListener{

    	private String callback;
    	
    	public OnProductsRetrievedListenerCallback(String callback){
    		
    		this.callback = callback;
    	}
    	
		@Override
		public void onProductsRetrieved(boolean status, ArrayList<SkuDetails> products) {

			JSONObject message;
			
			try {
				
				message = new JSONObject();
				
				if(status){
					
					message.put("status", true);
					
					JSONArray productsArray = new JSONArray();
					
					// Each SkuDetails becomes one object in order; an empty list still yields
					// status true with an empty products array.
					for (SkuDetails s : products){
						
						JSONObject o = new JSONObject();
						
						o.put("title", s.getTitle());
						o.put("id", s.getSku());
						o.put("price", s.getPrice());

						productsArray.put(o);
					}
					
					message.put("products", productsArray);
				}
				else{
				
					message.put("status", false);
				}
			
				Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
				
			} catch (JSONException e) {

				RBUtils.debugLog("RedBitFWProxy:: " + e.getMessage());
			}
	    }
	}
	
	//failed transaction receiver
	private BroadcastReceiver failedTransactionReceiver = new BroadcastReceiver() {
		
        // The broadcast's extras are not read, so product_id is always the empty string in this
        // message.
        @Override      
        public void onReceive(Context context, Intent intent) {
        	
            try {
            	
        		JSONObject message = new JSONObject();
        		
        		message.put("status", false);
        		message.put("product_id", "");
        		
        		Cocos2dxHelper.runOnGLThread(new CocosRunnable("failedTransactionCallback", message));
				
			} catch (JSONException e) {

				RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
			}
        }
	};
	
	//product purchased receiver
	private BroadcastReceiver productPurchasedReceiver = new BroadcastReceiver() {
		
        // Copies product_id and transaction_id from the broadcast extras; a value missing from the
        // extras is null, and JSONObject.put with null removes the key, so the message then lacks
        // that field.
        @Override      
        public void onReceive(Context context, Intent intent) {
        	
            try {
            	
        		JSONObject message = new JSONObject();
        		
        		message.put("product_id", intent.getExtras().getString("product_id"));
        		message.put("transaction_id", intent.getExtras().getString("transaction_id"));
        		
        		Cocos2dxHelper.runOnGLThread(new CocosRunnable("productPurchasedCallback", message));
				
			} catch (JSONException e) {

				RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
			}
        }
	};

	/**
	 * Sign-in starts only if the player is signed out and no earlier request has set the flag; any
	 * later request does nothing.
	 */
	public void loginGameNetworkReceiver(JSONObject params){
		
   		final AppActivity activity = (AppActivity) context;

		if(activity.isSignedIn() == false && loginGameNetworkRequested == false){

			loginGameNetworkRequested = true;
			activity.beginUserInitiatedSignIn();
		}
	}
	
	/**
	 * "leaderboard" is an index into kLeaderboardsIDAndroid, not an ID: for example, leaderboard 1
	 * with score 250 submits 250 to the second configured ID. The optional "context" becomes the
	 * score tag, which retrieveLeaderboardFriendsScores reads back as skinId; without it the tag
	 * is empty. Nothing is submitted while signed out.
	 */
	public void submitScoreReceiver(JSONObject params) {
		
    	int leaderboard_id = 0;
    	int score = 0;
    	String scoreTag="";
		try {
			
			leaderboard_id = params.getInt("leaderboard");
        	score = params.getInt("score");
        	
        	if(params.has("context")){
        		scoreTag = params.getString("context");
        	}
	        final AppActivity activity = (AppActivity) context;       
	        
	        if(activity.isSignedIn()){
	       
		        Log.d("fork", "new best score: "+score);
		        
		        Games.Leaderboards.submitScore(activity.getApiClient(), RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id], score,scoreTag); 
	        }
		} catch (JSONException e) {
			
			RBUtils.debugLog(e.getMessage());
		}  	
	}
		
	/**
	 * Uses the same index lookup as submitScoreReceiver; when signed in it opens the leaderboard
	 * screen, and otherwise it starts a user-initiated sign-in instead.
	 */
	public void openLeaderboardReceiver(JSONObject params) {

		try {

        	int leaderboard_id = params.getInt("leaderboard");
            final AppActivity activity = (AppActivity) context;
            RBUtils.debugLog("Open leaderboard "+ leaderboard_id);
            if (activity.isSignedIn()) {
                
            	// REQUEST_LEADERBOARD tags this launch so that the activity's result callback can
            	// recognise it.
            	activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(activity.getApiClient(), RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id]), REQUEST_LEADERBOARD);
                
            } else {

                activity.beginUserInitiatedSignIn();
            }

		} catch (JSONException e) {

			RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
		}
	}

	/**
	 * Reads only the cache and never starts a fetch, so status stays false for a leaderboard until
	 * a retrieveFriendsScores load for it has succeeded. Each entry sends name, the
	 * display-formatted score and the score tag as skinId.
	 */
	public void getFriendsScoreAndNamesReceiver(JSONObject params) {
		
		try {
			
			int leaderboard_id = params.getInt("leaderboard");
    		String callback = params.getString("callback");
			
			String leaderboard = RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id];

			JSONObject message = new JSONObject();
    		
    		if(scores.containsKey(leaderboard)){
    		
    	    	message.put("status", true);
    	    	
    	    	JSONArray scoresArray = new JSONArray();
    	    		    	
	    		for(Bundle b : scores.get(leaderboard)){
	    			JSONObject o = new JSONObject();
	    			 
	    			// Bundle.get returns null for a missing value, and JSONObject.put then leaves
	    			// that key out of the object.
	    			o.put("name", b.get("name"));
	    			o.put("score", b.get("formatScore"));
	    			o.put("skinId", b.get("skinId"));
	    			
	    			scoresArray.put(o);
	    		}
	    		
    	    	message.put("scores", scoresArray);
    		}
    		else 
    			message.put("status", false);

    		Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
			
		} catch (JSONException e) {
			
			RBUtils.debugLog("RedBitFWProxy:: " + e.getMessage());
		}
	}
	
	/**
	 * Starts one asynchronous load per configured leaderboard; each result fills its own cache
	 * entry whenever it arrives.
	 */
	public void  retrieveFriendsScores(){
		
		for(int i=0;i<RBAppConstants.kLeaderboardsIDAndroid.length;i++){
			
			retrieveLeaderboardFriendsScores(RBAppConstants.kLeaderboardsIDAndroid[i]);
		}
	}
	
	/**
	 * Requests the top 25 all-time scores from the player's social collection. On STATUS_OK the
	 * cache entry is replaced; on any other status the previous entry stays as it was.
	 */
	public void retrieveLeaderboardFriendsScores(String leaderboard){
	  	    
		final AppActivity activity = (AppActivity) context;
			    	
	    PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadTopScores(
	    	    activity.getApiClient(), leaderboard, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 25);
	    result.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
			@Override
			public void onResult(Leaderboards.LoadScoresResult result) {
				
				RBUtils.debugLog("on result");
				
				if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
		    	  	// The cache key is read from the returned leaderboard rather than taken from
		    	  	// the argument.
		    	  	String leaderboardId = result.getLeaderboard().getLeaderboardId();
		    	    LeaderboardScoreBuffer scoreBuffer = result.getScores();
		    	  	ArrayList<Bundle> lscores = new ArrayList<Bundle>();

		    	  	final int size = scoreBuffer.getCount();
		    	    for (int i = 0; i < size; ++i) {
		    	    	LeaderboardScore l=scoreBuffer.get(i);
		    	      
		    	    	Bundle map = new Bundle();
		    	    	map.putString("rank", l.getDisplayRank());
		    	    	map.putString("formatScore", l.getDisplayScore());
		    	    	map.putLong("score", l.getRawScore());
		    	    	map.putString("name", l.getScoreHolderDisplayName());
		    	    	map.putString("playerId", l.getScoreHolder().getPlayerId());
		    	    	// Stored in whole seconds, for example 1,500 ms becomes 1; the int cast
		    	    	// holds values only up to 2,147,483,647 seconds.
		    	    	map.putInt("timestamp", (int)(l.getTimestampMillis()/1000));
		    	    	map.putString("skinId", l.getScoreTag());
		    	    	lscores.add(map);
		    	      
		    	    	RBUtils.debugLog(l.getScoreHolderDisplayName()+" "+ l.getDisplayScore()+" "+l.getScoreTag());
		    	    }
		    	    // Closing releases the buffer's data; every value was already copied into a
		    	    // Bundle, so the cached list stays valid.
		    	    scoreBuffer.close();
		    	    	    	  
		    	    scores.put(leaderboardId, lscores);
		    	 }
			}
	      });	
	  }

	//scheduled notifications
	public void scheduleLocalNotifications(JSONObject params) {
		
        // Schedules three reminders at 7, 28 and 84 days from now (168, 672 and 2,016 hours). Each
        // alarm is cancelled before it is set, so calling this again moves the reminders forward
        // instead of adding more.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());
        calendar1.add(Calendar.HOUR, (7*24));

        Intent intent1 = new Intent(context, AlarmReceiver.class);
        // All three intents use request code 0, and PendingIntent matching ignores extras, so
        // these distinct actions are what keep the three alarms from collapsing into one.
        intent1.setAction(context.getPackageName() + ".offlinebroadcast");
        intent1.putExtra("alarm_message", "Come back playing Splashy Fish!");

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar2.add(Calendar.HOUR, (28*24));

        Intent intent2 = new Intent(context, AlarmReceiver.class);
        intent2.setAction(context.getPackageName() + ".offlinebroadcast2");
        intent2.putExtra("alarm_message", "Come back playing Splashy Fish!");
        
        Calendar calendar3 = Calendar.getInstance();
        calendar3.setTimeInMillis(System.currentTimeMillis());
        calendar3.add(Calendar.HOUR, (84*24));

        Intent intent3 = new Intent(context, AlarmReceiver.class);
        intent3.setAction(context.getPackageName() + ".offlinebroadcast3");
        intent3.putExtra("alarm_message", "Come back playing Splashy Fish!");
        
        AlarmManager alarmMngr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        // FLAG_UPDATE_CURRENT returns the existing pending intent for a matching intent, with its
        // extras refreshed, so cancel removes the alarm set by an earlier call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.cancel(pendingIntent);
        
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.cancel(pendingIntent);
        
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.cancel(pendingIntent);
        
        // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device when the alarm is due.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.set(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), pendingIntent);
        
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.set(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), pendingIntent);
        
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.set(AlarmManager.RTC_WAKEUP, calendar3.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Mission reminders at 24, 48 and 72 hours use the same cancel-then-set pattern; their actions
	 * differ from those in scheduleLocalNotifications, so neither method replaces the other's
	 * alarms.
	 */
	public void scheduleMissionNotifications(JSONObject params){
		
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());
        calendar1.add(Calendar.HOUR, (24));

        Intent intent1 = new Intent(context, AlarmReceiver.class);
        intent1.setAction(context.getPackageName() + ".offlinemissionbroadcast");
        intent1.putExtra("alarm_message", "Every day is a good day for splashing.\nA new mission is available!");

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar2.add(Calendar.HOUR, (48));

        Intent intent2 = new Intent(context, AlarmReceiver.class);
        intent2.setAction(context.getPackageName() + ".offlinemissionbroadcast2");
        intent2.putExtra("alarm_message", "Every day is a good day for splashing.\nA new mission is available!");

        Calendar calendar3 = Calendar.getInstance();
        calendar3.setTimeInMillis(System.currentTimeMillis());
        calendar3.add(Calendar.HOUR, (72));

        Intent intent3 = new Intent(context, AlarmReceiver.class);
        intent3.setAction(context.getPackageName() + ".offlinemissionbroadcast3");
        intent3.putExtra("alarm_message", "Every day is a good day for splashing.\nA new mission is available!");
        
        AlarmManager alarmMngr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.cancel(pendingIntent);
        
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.cancel(pendingIntent);
        
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.cancel(pendingIntent);
        
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.set(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), pendingIntent);
        
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.set(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), pendingIntent);
        
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMngr.set(AlarmManager.RTC_WAKEUP, calendar3.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Sends an analytics event with category and action, adding the label only when the key is
	 * present; a missing category or action is logged and nothing is sent.
	 */
	public void trackEvent(JSONObject params) {
		
		try {
			
    		String category = params.getString("category");
    		String action = params.getString("action");

    		if(params.has("label")){
	    		
	    		String label = params.getString("label");
	    		
		        final AppActivity activity = (AppActivity) context;
		        
	        	Tracker t = ((RedBitApp) activity.getApplication()).getGlobalTracker();

	        	t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    		}
    		else{
	    		
		        final AppActivity activity = (AppActivity) context;
		        
	        	Tracker t = ((RedBitApp) activity.getApplication()).getGlobalTracker();

	        	t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    		}
			
		} catch (JSONException e) {
			
			RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
		}
	}
	
	//Unity ads
	public void canShowAds(JSONObject params){
		
		// Reports the video manager's current readiness under "canShowAds" to the callback the
		// caller named.
		try {
    		
    		String callback = params.getString("callback");

			JSONObject message = new JSONObject();

    		message.put("canShowAds", RBUnityAdsManager.getInstance(context).canShowAds());
    		
    		Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));

		} catch (JSONException e) {

			RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
		}
	}
	
	/**
	 * Calls the video manager directly on the calling thread, without a UI-thread hop; params is
	 * unused.
	 */
	public void showIncentVideo(JSONObject params){
		
		RBUnityAdsManager.getInstance(context).showIncentVideo();
	}
	
	//unity ads fetch completed receiver
	private BroadcastReceiver unityAdsFetchCompletedReceiver = new BroadcastReceiver() {
		
        // The fetch-completed and fetch-failed receivers each send an empty message to a fixed
        // callback, so the callback name alone carries the outcome.
        @Override      
        public void onReceive(Context context, Intent intent) {
        	
    		JSONObject message = new JSONObject();
        		
    		Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsFetchCompletedCallback", message));
        }
	};
	
	//unity ads fetch failed receiver
	private BroadcastReceiver unityAdsFetchFailedReceiver = new BroadcastReceiver() {
		
        @Override      
        public void onReceive(Context context, Intent intent) {
        	
    		JSONObject message = new JSONObject();
        		
    		Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsFetchFailedCallback", message));
        }
	};
	
	//unity ads reward receiver
	private BroadcastReceiver unityAdsRewardReceiver = new BroadcastReceiver() {
		
        // A broadcast without a float "reward" extra reports 50.0; if put fails, the message is
        // still sent, empty.
        @Override      
        public void onReceive(Context context, Intent intent) {
        	
    		JSONObject message = new JSONObject();
        		
            try {
        		
            	message.put("reward", intent.getFloatExtra("reward", 50.f));
				
			} catch (JSONException e) {

				RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
			}
            
    		Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsRewardCallback", message));
        }
	};

	//runnable
	private class CocosRunnable implements Runnable{

		/**
		 * Holds the native callback name and the payload until the GL thread runs this task.
		 */
		private JSONObject params;
		private String callback;

		public CocosRunnable(String callback, JSONObject params){
			
			this.params = params;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			
			// Every sender in this class queues this task with Cocos2dxHelper.runOnGLThread, so
			// the native callback always runs on the GL thread.
			AndroidNDKHelper.SendMessageWithParameters(callback, params);
		}
		
	};	
}
