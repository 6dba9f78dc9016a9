package com.lornetor.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (its purchase JSON); the token is what consuming needs.
 */
public class BillingOrderItem {
	private String	orderId;
	private String	productId;
	private int		purchaseState;
	private String	purchaseToken;

	public BillingOrderItem(String purchaseJson) throws JSONException {
		JSONObject o	= new JSONObject(purchaseJson);
		orderId			= o.optString("orderId");
		productId		= o.getString("productId");
		purchaseState	= o.optInt("purchaseState");
		purchaseToken	= o.getString("purchaseToken");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
