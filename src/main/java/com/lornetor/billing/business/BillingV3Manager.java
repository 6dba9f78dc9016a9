/*
 * Talks to Google Play's In-app Billing v3 service through a bound IInAppBillingService.
 * startBilling binds the service and reports through the state listener whether billing is
 * supported. Purchase, query and consume calls all need that connected service, and without it
 * they report RESULT_BILLING_UNAVAILABLE. A purchase runs as a Play activity whose result comes
 * back through the caller activity's result listener; that result, and each queried purchase,
 * passes verifiedOrder before it reaches a listener. stopBilling unbinds and clears the shared
 * service and activity, so later calls fail early.
 */
package com.lornetor.billing.business;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.lornetor.billing.model.BillingOrderItem;
import com.lornetor.billing.model.IBillingItem;
import com.lornetor.billing.model.exceptions.WrongSignatureException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * IBillingManager on Google Play's In-app Billing v3 service. Every purchase is checked against the
 * app's base64 public key before it is handed on.
 */
public class BillingV3Manager implements IBillingManager {
	// Vars ////////////////////////////////////////////////////////////////////
	private static final int API_VERSION	= 3;
	/**
	 * Marks the Play purchase activity's result; the purchase listener ignores results with any
	 * other request code.
	 */
	private static final int REQUEST_CODE	= 3001;

	/**
	 * Base64 of the app's X.509 RSA public key, decoded afresh for each signature check.
	 */
	private final String			base64Key;
	private Activity				activity;
	private IBillingStateListener	stateListener;
	private ServiceConnection		connection;
	/**
	 * Holds a usable value only after isBillingSupported returns RESULT_OK. It is null before
	 * connecting, after a failed check, after a disconnect and after stopBilling, and every store
	 * call checks it first.
	 */
	private IInAppBillingService	service;

	public BillingV3Manager(String base64Key) {
		this.base64Key = base64Key;
	}

	// Service /////////////////////////////////////////////////////////////////
	@Override
	public void startBilling(Activity activity, IBillingStateListener listener) {
		this.activity = activity;
		this.stateListener = listener;
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					// Only in-app support is checked, also for subscriptions. A failure of the
					// remote call falls through to the unavailable path below.
					if (service != null && service.isBillingSupported(API_VERSION, packageName(), "inapp") == RESULT_OK) {
						setState(STATE_CONNECTED);
						return;
					}
				} catch (Exception e) {
				}
				// Cleared so later purchase, query and consume calls answer
				// RESULT_BILLING_UNAVAILABLE instead of using a service that cannot bill.
				service = null;
				setState(STATE_UNAVAILABLE);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
				setState(STATE_DISCONNECTED);
			}
		};
		// Binding needs an explicit package on newer Android, so the intent targets the Play Store
		// app.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding cannot start, no connection callback follows, so unavailability is reported
		// here.
		if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			setState(STATE_UNAVAILABLE);
		}
	}

	@Override
	public void stopBilling() {
		// The null check lets stopBilling run twice without unbinding twice; DISCONNECTED is still
		// reported on each call.
		if (connection != null) {
			activity.unbindService(connection);
			connection = null;
		}
		service = null;
		setState(STATE_DISCONNECTED);
		// Cleared last because unbindService needs it. Later store calls stop at the null service
		// check before packageName would read it.
		activity = null;
	}

	private void setState(int state) {
		if (stateListener != null) {
			stateListener.onStateChanged(state);
		}
	}

	/**
	 * Uses the activity given to startBilling, not the one passed to a purchase.
	 */
	private String packageName() {
		return activity.getPackageName();
	}

	// Purchase ////////////////////////////////////////////////////////////////
	@Override
	public <A extends Activity & IOnResultProvider> void purchaseItem(IBillingItem item, A activity, IBillingPurchaseListener listener) {
		purchase(item, activity, "inapp", listener);
	}

	@Override
	public <A extends Activity & IOnResultProvider> void purchaseSubscription(IBillingItem item, A activity, IBillingPurchaseListener listener) {
		purchase(item, activity, "subs", listener);
	}

	/**
	 * type is "inapp" or "subs"; no developer payload is sent, since the last argument is null.
	 */
	private <A extends Activity & IOnResultProvider> void purchase(final IBillingItem item, final A activity, String type, final IBillingPurchaseListener listener) {
		if (service == null) {
			listener.onError(RESULT_BILLING_UNAVAILABLE);
			return;
		}
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, packageName(), item.getBillingId(), type, null);
			int code = buy.getInt("RESPONSE_CODE");
			if (code != RESULT_OK) {
				listener.onError(code);
				return;
			}
			// Registered before the Play activity starts, so its result cannot arrive while no
			// listener is in place.
			activity.setOnResultListener(new IOnActivityResultListener() {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					if (requestCode != REQUEST_CODE) {
						return;
					}
					// Removed on the first matching result, so each purchase call handles one
					// result.
					activity.setOnResultListener(null);
					// Worked cases: no data gives RESULT_ERROR (6); data without RESPONSE_CODE
					// counts as RESULT_OK; RESPONSE_CODE 0 with resultCode RESULT_CANCELED becomes
					// RESULT_USER_CANCELED (1).
					int code = data != null ? data.getIntExtra("RESPONSE_CODE", RESULT_OK) : RESULT_ERROR;
					if (code == RESULT_OK && resultCode != Activity.RESULT_OK) {
						code = RESULT_USER_CANCELED;
					}
					if (code != RESULT_OK) {
						listener.onError(code);
						return;
					}
					try {
						// The verified order is attached to the caller's item, and that same item
						// is handed back.
						item.setBillingOrderItem(verifiedOrder(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")));
						listener.onResult(item);
					} catch (WrongSignatureException e) {
						listener.onError(ERROR_WRONG_SIGNATURE);
					}
				}
			});
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// A bundle without BUY_INTENT fails on getIntentSender and, like any failure here,
			// reaches the listener as RESULT_ERROR.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onError(RESULT_ERROR);
		}
	}

	// Query - Consume /////////////////////////////////////////////////////////
	@Override
	public void getPurchasedItems(IBillingPurchaseQueryListener listener) {
		query("inapp", listener);
	}

	@Override
	public void getPurchasedSubscription(IBillingPurchaseQueryListener listener) {
		query("subs", listener);
	}

	/**
	 * One purchase that fails the signature check makes the whole query an error.
	 */
	private void query(String type, IBillingPurchaseQueryListener listener) {
		if (service == null) {
			listener.onError(RESULT_BILLING_UNAVAILABLE);
			return;
		}
		// Filled completely before onResult, so the listener sees either all purchases or an
		// error, never part of the list.
		ArrayList<BillingOrderItem> orders = new ArrayList<BillingOrderItem>();
		try {
			Bundle owned = service.getPurchases(API_VERSION, packageName(), type, null);
			int code = owned.getInt("RESPONSE_CODE");
			if (code != RESULT_OK) {
				listener.onError(code);
				return;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are paired by index: signature i belongs to purchase i.
			for (int i = 0; i < data.size(); i++) {
				orders.add(verifiedOrder(data.get(i), signatures.get(i)));
			}
		} catch (WrongSignatureException e) {
			// Caught before the general Exception so that a bad signature keeps its own code.
			listener.onError(ERROR_WRONG_SIGNATURE);
			return;
		} catch (Exception e) {
			listener.onError(RESULT_ERROR);
			return;
		}
		// Also reached with an empty list when nothing is owned.
		listener.onResult(orders);
	}

	@Override
	public void consumeItem(BillingOrderItem item, IBillingConsumedListener listener) {
		if (service == null) {
			listener.onError(RESULT_BILLING_UNAVAILABLE);
			return;
		}
		int code;
		try {
			// The token comes from the purchase JSON parsed in BillingOrderItem.
			code = service.consumePurchase(API_VERSION, packageName(), item.getPurchaseToken());
		} catch (Exception e) {
			code = RESULT_ERROR;
		}
		if (code == RESULT_OK) {
			listener.onResult(item);
		} else {
			listener.onError(code);
		}
	}

	// Signature ///////////////////////////////////////////////////////////////
	/**
	 * SHA1withRSA over the purchase JSON, checked against the X.509 key; a key or signature that
	 * can't be read fails the check too.
	 */
	private BillingOrderItem verifiedOrder(String purchaseJson, String signature) throws WrongSignatureException {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseJson.getBytes("UTF-8"));
			// A false result falls through to the throw below. So does a JSONException from
			// BillingOrderItem, so malformed purchase JSON is also reported as a wrong signature.
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return new BillingOrderItem(purchaseJson);
			}
		} catch (Exception e) {
		}
		throw new WrongSignatureException();
	}
}
