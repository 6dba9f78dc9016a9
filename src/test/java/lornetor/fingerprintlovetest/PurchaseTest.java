/*
 * These tests check the purchases sold from the menu against the installed Play Store service. The
 * love proof and the flirt package each start a buy flow that ends unpaid and grant nothing. An
 * owned purchase whose signature fails grants nothing either. A love proof pair saved to file
 * makes ResultActivity show 100% whatever the names' order, case or leading space.
 */
package lornetor.fingerprintlovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBuyActivity;
import com.android.vending.billing.PlayStoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lornetor.fingerprintlovetest.model.FlirtPackage;
import lornetor.fingerprintlovetest.model.LoveProof;

public class PurchaseTest extends AppTestBase {

	/** Checks that a buy flow was started, plays the store's screen (it ends unpaid) and hands its result back. */
	public static void finishBuyFlow(Activity a) {
		// Removes the started intent from the queue, so each call needs its own buy flow.
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayStoreBuyActivity.class.getName(), buy.getComponent().getClassName());
		ShadowActivity store = shadowOf(Robolectric.buildActivity(PlayStoreBuyActivity.class, buy).setup().get());
		// The store screen's result code and intent go back under the request code the activity
		// last used for its intent sender.
		shadowOf(a).callOnActivityResult(shadowOf(a).getLastIntentSenderRequest().requestCode, store.getResultCode(), store.getResultIntent());
		idle();
	}

	/** As in a new process: the saved purchases are read from their files again. */
	private static void proveLove(Activity menu, String name1, String name2) {
		menu.findViewById(R.id.menu_love_proof_btnV).performClick();
		// The love proof button opens a dialog for the two names, and confirming it asks the store
		// for the purchase.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.love_proof_dialog_name1_et)).setText(name1);
		((EditText) d.findViewById(R.id.love_proof_dialog_name2_et)).setText(name2);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void loveProofAndFlirtPackageGoToTheStoreAndGrantNothing() throws Exception {
		Activity menu = AppLauncher.launch();
		proveLove(menu, "Anna", "Ben");
		finishBuyFlow(menu);
		menu.findViewById(R.id.menu_flirt_package_btnV).performClick();
		finishBuyFlow(menu);

		// Nothing was paid, so the name pairs stay empty and the credit count stays at zero.
		assertTrue(LoveProof.loadInstance(menu).getNamePairs().isEmpty());
		assertEquals(0, FlirtPackage.loadInstance(menu).getCount());
	}

	@Test
	public void ownedLoveProofWithBadSignatureGrantsNothing() throws Exception {
		// The store already owns a love_proof purchase whose signature does not pass the key
		// check.
		PlayStoreService.ownPurchase("inapp", "{\"orderId\":\"o1\",\"productId\":\"love_proof\",\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl");
		Activity menu = AppLauncher.launch();
		proveLove(menu, "Anna", "Ben");

		// the store answers 7 (owned), the menu looks the purchase up, and its signature fails the check
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(LoveProof.loadInstance(menu).getNamePairs().isEmpty());
		// No toast either, so the failed check shows the user nothing.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void savedLoveProofIsReadBackAndScores100InAnyOrderAndCase() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LoveProof proof = LoveProof.loadInstance(app);
		proof.addNamePair("Anna", "Ben");
		proof.save(app);
		// Dropping the cached copies makes ResultActivity load the pair from the file just saved.
		forgetPurchases();

		// without the pair these names score about 51
		ResultActivity.isFlirtPackage = false;
		// Reversed order, upper case and a leading space still match the saved pair.
		StartActivity.PERSON_NAME_1 = "BEN";
		StartActivity.PERSON_NAME_2 = " anna";
		Activity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		// 3.5 s on the looper clock lets the score animation finish before the score is read.
		advance(3500);
		assertEquals("100%", ((TextView) result.findViewById(R.id.score_show_tv)).getText().toString());
	}
}
