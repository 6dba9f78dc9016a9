// Stand-in for the Play Store app's In-app Billing v3 service: it answers unpaid. Billing is supported,
// nothing is owned, a buy flow (PlayStoreBuyActivity) ends cancelled (1), consuming answers not owned (8).
// Only a test's own call to ownPurchase makes it own a purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PlayStoreService extends Service {
	// each: type, purchase JSON, signature
	private static final ArrayList<String[]> owned = new ArrayList<String[]>();

	/** Test hook: the store owns this purchase ("inapp" or "subs"; the JSON holds productId and purchaseToken). */
	public static synchronized void ownPurchase(String type, String purchaseJson, String signature) {
		owned.add(new String[] { type, purchaseJson, signature });
	}

	public static synchronized void clearPurchases() {
		owned.clear();
	}

	private static String field(String json, String name) {
		try {
			return new JSONObject(json).getString(name);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return 0;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle b = new Bundle();
				synchronized (PlayStoreService.class) {
					for (String[] p : owned) {
						if (p[0].equals(type) && sku.equals(field(p[1], "productId"))) {
							b.putInt("RESPONSE_CODE", 7);
							return b;
						}
					}
				}
				b.putInt("RESPONSE_CODE", 0);
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreService.this, 0,
						new Intent(PlayStoreService.this, PlayStoreBuyActivity.class), PendingIntent.FLAG_IMMUTABLE));
				return b;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> data = new ArrayList<String>(), sigs = new ArrayList<String>();
				synchronized (PlayStoreService.class) {
					for (String[] p : owned) {
						if (p[0].equals(type)) {
							data.add(p[1]);
							sigs.add(p[2]);
						}
					}
				}
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", 0);
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
				return b;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				synchronized (PlayStoreService.class) {
					for (String[] p : owned) {
						if (p[0].equals("inapp") && purchaseToken != null && purchaseToken.equals(field(p[1], "purchaseToken"))) {
							owned.remove(p);
							return 0;
						}
					}
				}
				return 8;
			}
		};
	}
}
