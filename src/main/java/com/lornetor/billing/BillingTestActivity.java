/*
 * Activity for exercising an in-app billing manager. onCreate builds a BillingV3Manager from the
 * public key and starts it. Each click handler asks that manager to buy a subscription or item,
 * query purchases, or consume them, and shows the returned item or error code in a long toast. The
 * activity implements IOnResultProvider, so a listener set through setOnResultListener receives
 * every onActivityResult call. Billing is stopped in onDestroy, so the handlers only work between
 * onCreate and onDestroy.
 */
package com.lornetor.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.lornetor.billing.business.BillingV3Manager;
import com.lornetor.billing.business.IBillingManager;
import com.lornetor.billing.business.IBillingManager.IBillingConsumedListener;
import com.lornetor.billing.business.IBillingManager.IBillingPurchaseListener;
import com.lornetor.billing.business.IBillingManager.IBillingPurchaseQueryListener;
import com.lornetor.billing.business.IBillingManager.IBillingStateListener;
import com.lornetor.billing.business.IBillingManager.IOnActivityResultListener;
import com.lornetor.billing.business.IBillingManager.IOnResultProvider;
import com.lornetor.billing.model.BillingItem;
import com.lornetor.billing.model.BillingOrderItem;
import com.lornetor.billing.model.IBillingItem;

import de.torderen.lib.billing.R;

import java.util.ArrayList;

public class BillingTestActivity extends Activity implements IOnResultProvider {

	/**
	 * Assigned in onCreate and stopped in onDestroy; no handler checks it for null, so a handler
	 * must not run before onCreate.
	 */
	private IBillingManager billingManager;
	/**
	 * Stays null until setOnResultListener is called; while null, activity results go only to the
	 * superclass.
	 */
	private IOnActivityResultListener onResultListener;

	private String base64Key = "YOUR_BASE64_PUBLIC_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_test);

		billingManager = new BillingV3Manager(base64Key);
		// Passes this activity along with a listener that toasts each new state number the manager
		// reports.
		billingManager.startBilling(this, new IBillingStateListener() {
			@Override
			public void onStateChanged(int newState) {
				showToast("BillingManager State changed: " + newState);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Billing is stopped before the superclass teardown, while the activity is still valid.
		billingManager.stopBilling();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_billing_test, menu);
		return true;
	}

	public void onRealSubscriptionClicked(View v) {
		BillingItem item = new BillingItem("top21.testabo");
		// Passes this activity to the manager along with the item and the listener; on success the
		// toast shows both the item and its billing id.
		billingManager.purchaseSubscription(item, this, new IBillingPurchaseListener() {
			@Override
			public void onResult(IBillingItem billingItem) {
				showToast("REAL Subscription successfull: " + billingItem + " (" + billingItem.getBillingId() + ")");
			}
			@Override
			public void onError(int errorCode) {
				showToast("REAL Subscription error: " + errorCode);
			}
		});
	}
	
	public void onQuerySubscriptionClicked(View v) {
		billingManager.getPurchasedSubscription(new IBillingPurchaseQueryListener() {
			@Override
			public void onResult(ArrayList<BillingOrderItem> resultItems) {
				// A null list and an empty list produce the same "no subscriptions" toast, and the
				// null case prints "null". Otherwise only the first entry is described, so a query
				// with three results names result 0 and shows "Count: 3".
				if (resultItems == null || resultItems.isEmpty()) {
					showToast("Query Subscription error - No Subscriptions found: " + resultItems);
				}
				else {
					showToast("Query Subscription - Subscription found: " + resultItems.get(0).getProductId() + " -- Count: " + resultItems.size() + " -- Purchase-State: " + resultItems.get(0).getPurchaseState());
				}
			}
			@Override
			public void onError(int errorCode) {
				showToast("Query Subscription error: " + errorCode);
			}
		});
	}

	public void onRealPurchaseClicked(View v) {
		BillingItem item = new BillingItem("top.bestellung");
		billingManager.purchaseItem(item, this, new IBillingPurchaseListener() {
			@Override
			public void onResult(IBillingItem billingItem) {
				showToast("REAL Purchase successfull: " + billingItem);
			}
			@Override
			public void onError(int errorCode) {
				showToast("REAL Purchase error: " + errorCode);
			}
		});
	}


	public void onPurchaseClicked(View v) {
		// The android.test.* product ids used here and in the next three handlers are Google
		// Play's reserved static test responses, so each one exercises a fixed outcome instead of
		// a real product.
		BillingItem item = new BillingItem("android.test.purchased");
		billingManager.purchaseItem(item, this, new IBillingPurchaseListener() {
			@Override
			public void onResult(IBillingItem billingItem) {
				showToast("Purchase successfull: " + billingItem);
			}
			@Override
			public void onError(int errorCode) {
				showToast("Purchase error: " + errorCode);
			}
		});
	}

	public void onCanceledClicked(View v) {
		BillingItem item = new BillingItem("android.test.canceled");
		billingManager.purchaseItem(item, this, new IBillingPurchaseListener() {
			@Override
			public void onResult(IBillingItem billingItem) {
				showToast("Purchase successfull: " + billingItem);
			}
			@Override
			public void onError(int errorCode) {
				showToast("Purchase error: " + errorCode);
			}
		});
	}

	public void onRefundedClicked(View v) {
		BillingItem item = new BillingItem("android.test.refunded");
		billingManager.purchaseItem(item, this, new IBillingPurchaseListener() {
			@Override
			public void onResult(IBillingItem billingItem) {
				showToast("Purchase successfull: " + billingItem);
			}
			@Override
			public void onError(int errorCode) {
				showToast("Purchase error: " + errorCode);
			}
		});
	}

	public void onNotAvailableClicked(View v) {
		BillingItem item = new BillingItem("android.test.item_unavailable");
		billingManager.purchaseItem(item, this, new IBillingPurchaseListener() {
			@Override
			public void onResult(IBillingItem billingItem) {
				showToast("Purchase successfull: " + billingItem);
			}
			@Override
			public void onError(int errorCode) {
				showToast("Purchase error: " + errorCode);
			}
		});
	}


	public void onConsumeClicked(View v) {
		billingManager.getPurchasedItems(new IBillingPurchaseQueryListener() {			
			@Override
			public void onResult(ArrayList<BillingOrderItem> resultItems) {
				// An empty list shows "Count : 0" and consumes nothing. Only a null list reaches
				// the else branch.
				if (resultItems != null) {
					showToast("Purchases found - Count : " + resultItems.size());
					for (BillingOrderItem item : resultItems) {
						// Each purchased item gets its own consumeItem call and its own listener,
						// so N items give up to N separate success or error toasts.
						billingManager.consumeItem(item, new IBillingConsumedListener() {
							@Override
							public void onResult(BillingOrderItem consumedItem) {
								showToast("Consumed Item successfull: " + consumedItem.getProductId());
							}
							@Override
							public void onError(int errorCode) {
								showToast("Consume error: " + errorCode);
							}
						});
					}
				} 
				else {
					showToast("Purchases == null");
				}
			}
			
			@Override
			public void onError(int errorCode) {
				showToast("Query Purchase error: " + errorCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded to the registered listener first, then always passed to the
		// superclass as well.
		if (onResultListener != null) {
			onResultListener.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setOnResultListener(IOnActivityResultListener listener) {
		// Replaces any earlier listener, and passing null turns forwarding off again.
		onResultListener = listener;
	}

	private void showToast(String message) {
		// Uses the application context and a long duration. Messages from several callbacks queue
		// one after another.
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
