package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Play Store's in-app billing. It answers unpaid: a purchase fails unless a
 * test's own call to setPaying has set it to pay. It keeps owned purchases until they are
 * consumed, and serves product details, which need an active network.
 */
public class InAppBillingService {

	private static boolean paying = false;

	private final Context context;
	/** Owned purchases, purchase id to product id. */
	private final HashMap<String, String> owned = new HashMap<String, String>();

	public InAppBillingService(Context context) {

		this.context = context;
	}

	/** For tests alone. */
	public static void setPaying(boolean paying) {

		InAppBillingService.paying = paying;
	}

	/**
	 * The details of each product as JSON (productId, title, price), or null when the store can't
	 * be reached.
	 */
	public ArrayList<String> getSkuDetails(ArrayList<String> productIds) throws JSONException {

		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			return null;
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : productIds)
			details.add(new JSONObject().put("productId", productId).put("title", productId.replace('_', ' ')).put("price", "$0.99").toString());
		return details;
	}

	/**
	 * Buys a product and gives the purchase's id, or null when it is not paid or already owned.
	 */
	public String purchase(String productId) {

		if (!paying || owned.containsValue(productId))
			return null;
		String purchaseId = UUID.randomUUID().toString();
		owned.put(purchaseId, productId);
		return purchaseId;
	}

	public HashMap<String, String> getPurchases() {

		return new HashMap<String, String>(owned);
	}

	public void consumePurchase(String purchaseId) {

		owned.remove(purchaseId);
	}
}
