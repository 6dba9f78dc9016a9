// Stand-in for Google Analytics' ecommerce ProductAction (com.google.android.gms.analytics.ecommerce).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
	/**
	 * Only two of the library's action constants are defined here; others such as add, checkout
	 * and refund are absent.
	 */
	public static final String ACTION_CLICK = "click";
	public static final String ACTION_PURCHASE = "purchase";

	private final Map<String, String> params = new HashMap<>();

	public ProductAction(String action) {
		params.put("&pa", action);
	}

	public ProductAction setProductActionList(String list) {
		params.put("&pal", list);
		return this;
	}

	public ProductAction setTransactionId(String id) {
		params.put("&ti", id);
		return this;
	}

	public ProductAction setTransactionAffiliation(String affiliation) {
		params.put("&ta", affiliation);
		return this;
	}

	public ProductAction setTransactionRevenue(double revenue) {
		params.put("&tr", String.valueOf(revenue));
		return this;
	}

	/** The hit parameters of this action. */
	public Map<String, String> getParams() {
		return params;
	}
}
