/*
 * These Robolectric tests check BillingTestActivity by the last toast it shows, with AppTestBase's
 * Play Store service installed. One test covers a normal setup, one a paid purchase whose
 * signature fails, and one a device where the billing service cannot be bound. Buy buttons go
 * through PurchaseTest.finishBuyFlow, which plays the store's screen unpaid and hands its result
 * back before the toast is read.
 */
package com.lornetor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import lornetor.fingerprintlovetest.AppTestBase;
import lornetor.fingerprintlovetest.PurchaseTest;
import lornetor.fingerprintlovetest.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BillingTestActivityTest extends AppTestBase {
	private static final String PURCHASE = "{\"orderId\":\"o1\",\"productId\":\"top.bestellung\",\"purchaseToken\":\"t1\"}";

	/**
	 * Runs pending main-looper work after the click so the callback can post its toast. It suits
	 * only buttons that do not start a buy flow, since nothing here answers one.
	 */
	private static void click(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachButtonReachesTheStoreAndToastsItsOutcome() {
		BillingTestActivity a = Robolectric.buildActivity(BillingTestActivity.class).setup().get();
		idle();
		// With the store reachable, setup reports state 1; the unbindable test below expects 2
		// instead.
		assertEquals("BillingManager State changed: 1", ShadowToast.getTextOfLatestToast());
		Menu menu = new PopupMenu(a, a.findViewById(R.id.button1)).getMenu();
		a.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_settings));

		// Each row pairs a buy button with the toast expected once the unpaid buy flow returns;
		// the four test-product buttons share one error text.
		Object[][] buys = { { R.id.billing_real_subscription_btn, "REAL Subscription error: 1" },
				{ R.id.billing_real_purchase_btn, "REAL Purchase error: 1" }, { R.id.billing_test_purchase_btn, "Purchase error: 1" },
				{ R.id.billing_test_canceled_btn, "Purchase error: 1" }, { R.id.billing_test_refunded_btn, "Purchase error: 1" },
				{ R.id.billing_test_unavailable_btn, "Purchase error: 1" } };
		for (Object[] b : buys) {
			a.findViewById((Integer) b[0]).performClick();
			PurchaseTest.finishBuyFlow(a);
			assertEquals(b[1], ShadowToast.getTextOfLatestToast());
		}
		click(a, R.id.billing_real_subscription_query_btn, "Query Subscription error - No Subscriptions found: []");
		click(a, R.id.button1, "Purchases found - Count : 0");
	}

	@Test
	public void purchaseFailingTheSignatureCheckIsAnError() {
		Activity a = Robolectric.buildActivity(BillingTestActivity.class).setup().get();
		idle();
		// a buy flow answered as paid, with a signature the key does not pass
		a.findViewById(R.id.billing_real_purchase_btn).performClick();
		// Delivers a result under the request code the activity last used for its intent sender,
		// skipping the store screen, so the purchase data and signature come from this intent.
		shadowOf(a).callOnActivityResult(shadowOf(a).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, new Intent()
				.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		assertEquals("REAL Purchase error: -1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutBillingServiceCallsReportErrors() {
		// Makes binding to the billing action fail for this test only, so setup reports state 2
		// and each later call fails with 3.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		ActivityController<BillingTestActivity> c = Robolectric.buildActivity(BillingTestActivity.class).setup();
		idle();
		assertEquals("BillingManager State changed: 2", ShadowToast.getTextOfLatestToast());
		click(c.get(), R.id.billing_test_purchase_btn, "Purchase error: 3");
		click(c.get(), R.id.button1, "Query Purchase error: 3");
		c.destroy();
	}
}
