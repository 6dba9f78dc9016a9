// Stand-in for Google Analytics' ecommerce Product (com.google.android.gms.analytics.ecommerce).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
	private final Map<String, String> params = new HashMap<>();

	public Product setId(String id) {
		params.put("id", id);
		return this;
	}

	public Product setName(String name) {
		params.put("nm", name);
		return this;
	}

	public Product setPrice(double price) {
		params.put("pr", String.valueOf(price));
		return this;
	}

	public Product setQuantity(int quantity) {
		params.put("qt", String.valueOf(quantity));
		return this;
	}

	/** Parameter suffixes (id, nm, pr, qt) that a hit builder puts after its product prefix. */
	public Map<String, String> getParams() {
		return params;
	}
}
