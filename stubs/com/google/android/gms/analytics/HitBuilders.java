// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics): each builder builds its hit
// as a map of Measurement Protocol parameters.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class ScreenViewBuilder {
		private final Map<String, String> map = new HashMap<>();
		private int products;

		public ScreenViewBuilder() {
			map.put("&t", "screenview");
		}

		public ScreenViewBuilder addProduct(Product product) {
			products++;
			for (Map.Entry<String, String> e : product.getParams().entrySet()) {
				map.put("&pr" + products + e.getKey(), e.getValue());
			}
			return this;
		}

		public ScreenViewBuilder setProductAction(ProductAction action) {
			map.putAll(action.getParams());
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(map);
		}
	}

	/**
	 * Unlike the library's EventBuilder, this one has no label or value setter and no (category,
	 * action) constructor, so a hit can carry only category and action.
	 */
	public static class EventBuilder {
		private final Map<String, String> map = new HashMap<>();

		public EventBuilder() {
			map.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			map.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			map.put("&ea", action);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(map);
		}
	}
}
