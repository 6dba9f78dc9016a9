/*
 * Declares the store API the app uses, the connection states and result codes it reports, and the
 * listener types through which each asynchronous call answers. Purchases need an activity that
 * also implements IOnResultProvider, since the purchase result is delivered through
 * onActivityResult.
 */
package com.lornetor.billing.business;

import android.app.Activity;
import android.content.Intent;

import com.lornetor.billing.model.BillingOrderItem;
import com.lornetor.billing.model.IBillingItem;

import java.util.ArrayList;

/**
 * Store access for an activity. Errors carry Play's response codes (RESULT_*), or ERROR_WRONG_SIGNATURE
 * for a purchase whose signature does not match the key.
 */
public interface IBillingManager {
	// States /////////////////////////////////////////////////////////////////
	public static final int STATE_DISCONNECTED	= 0;
	/**
	 * States passed to IBillingStateListener.onStateChanged.
	 */
	public static final int STATE_CONNECTED		= 1;
	public static final int STATE_UNAVAILABLE	= 2;

	// Play's response codes ////////////////////////////////////////////////////
	public static final int RESULT_OK					= 0;
	public static final int RESULT_USER_CANCELED		= 1;
	public static final int RESULT_BILLING_UNAVAILABLE	= 3;
	public static final int RESULT_ERROR				= 6;
	/**
	 * Negative, so it stays apart from the non-negative Play codes above.
	 */
	public static final int ERROR_WRONG_SIGNATURE		= -1;

	/**
	 * Must be called first: in BillingV3Manager, store calls made before the service connects
	 * report RESULT_BILLING_UNAVAILABLE.
	 */
	public void startBilling(Activity activity, IBillingStateListener listener);
	public void stopBilling();

	/** The activity must hand its onActivityResult on to the listener it is given. */
	public <A extends Activity & IOnResultProvider> void purchaseItem(IBillingItem item, A activity, IBillingPurchaseListener listener);
	public <A extends Activity & IOnResultProvider> void purchaseSubscription(IBillingItem item, A activity, IBillingPurchaseListener listener);
	/**
	 * In BillingV3Manager, each query and consume call answers once, through either onResult or
	 * onError.
	 */
	public void getPurchasedItems(IBillingPurchaseQueryListener listener);
	public void getPurchasedSubscription(IBillingPurchaseQueryListener listener);
	public void consumeItem(BillingOrderItem item, IBillingConsumedListener listener);

	// Interfaces //////////////////////////////////////////////////////////////
	public interface IOnResultProvider {
		/**
		 * Passing null removes the listener, as BillingV3Manager does after a purchase result.
		 */
		public void setOnResultListener(IOnActivityResultListener listener);
	}

	public interface IOnActivityResultListener {
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	public interface IBillingStateListener {
		public void onStateChanged(int newState);
	}

	public interface IBillingPurchaseListener {
		public void onResult(IBillingItem billingItem);
		public void onError(int errorCode);
	}

	public interface IBillingPurchaseQueryListener {
		public void onResult(ArrayList<BillingOrderItem> resultItems);
		public void onError(int errorCode);
	}

	public interface IBillingConsumedListener {
		public void onResult(BillingOrderItem consumedItem);
		public void onError(int errorCode);
	}
}
