/*
 * A process-wide singleton over one InAppBillingService that turns store results into local
 * broadcasts. A buy that returns a transaction id, and each entry in the store's getPurchases map,
 * sends "productPurchased" with both ids. A buy that returns null sends "failedTransaction".
 * finishTransaction hands a transaction id to consumePurchase. Product details are fetched for the
 * ids in RBAppConstants.kIABItemsIDs and given back through a listener.
 */
package it.galsatia.redbitsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.InAppBillingService;

import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

/**
 * In-app purchases through the store. Purchases reach the game as the local broadcasts
 * "productPurchased" and "failedTransaction".
 */
public class RBIABManager {

	public interface OnProductsRetrievedListener {

		void onProductsRetrieved(boolean status, ArrayList<SkuDetails> products);
	}

	private static RBIABManager mInstance;

	private final Context context;
	private final InAppBillingService store;

	private RBIABManager(Context context) {

		this.context = context;
		store = new InAppBillingService(context);
	}

	/**
	 * The first caller's context is kept for the rest of the process; later calls ignore their
	 * argument.
	 */
	public static synchronized RBIABManager getInstance(Context context) {

		if (mInstance == null)
			mInstance = new RBIABManager(context);
		return mInstance;
	}

	/** Reports again each purchase that the game has not finished yet. */
	public void checkConsumable() {

		// Map keys are transaction ids and values are product ids, so each pair is swapped into
		// sendPurchased's argument order.
		for (Map.Entry<String, String> purchase : store.getPurchases().entrySet())
			sendPurchased(purchase.getValue(), purchase.getKey());
	}

	public void buyProduct(String productId) {

		String transactionId = store.purchase(productId);
		// A null transaction id counts as failure, and the failure broadcast carries no product
		// id.
		if (transactionId != null)
			sendPurchased(productId, transactionId);
		else
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("failedTransaction"));
	}

	public void finishTransaction(String transactionId) {

		store.consumePurchase(transactionId);
	}

	public void retrieveProducts(OnProductsRetrievedListener listener) {

		try {
			// Queries exactly the configured product ids. A single entry that fails to parse
			// discards the whole list and reports failure, never a partial list.
			ArrayList<String> details = store.getSkuDetails(new ArrayList<String>(Arrays.asList(RBAppConstants.kIABItemsIDs)));
			if (details != null) {
				ArrayList<SkuDetails> products = new ArrayList<SkuDetails>();
				for (String json : details)
					products.add(new SkuDetails(json));
				listener.onProductsRetrieved(true, products);
				return;
			}
		} catch (JSONException e) {
			RBUtils.debugLog("RBIABManager " + e.getMessage());
		}
		// Reached on a null details list or a parse error. The listener then gets false and a null
		// list, so it must check status before iterating.
		listener.onProductsRetrieved(false, null);
	}

	private void sendPurchased(String productId, String transactionId) {

		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("productPurchased").putExtra("product_id", productId).putExtra("transaction_id", transactionId));
	}
}
