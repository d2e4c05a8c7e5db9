/*
 * Parses one store JSON string into its "productId", "title" and "price" strings. They are read
 * once in the constructor and afterwards only returned.
 */
package it.galsatia.redbitsdk.iabhelperutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details, from the JSON the store gives.
 */
public class SkuDetails {

	private final String sku;
	private final String title;
	private final String price;

	public SkuDetails(String json) throws JSONException {

		// Bad JSON or a missing key throws JSONException from the constructor, so no partly filled
		// object is ever made.
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		title = o.getString("title");
		price = o.getString("price");
	}

	public String getSku() {

		return sku;
	}

	public String getTitle() {

		return title;
	}

	public String getPrice() {

		return price;
	}
}
