/*
 * Main menu that starts the fingerprint test or the Facebook test and sells two consumable in-app
 * items. onCreate wires the four buttons, starts billing and builds the analytics products.
 * onResume reloads the persisted LoveProof and FlirtPackage state that the click handlers and
 * purchase callbacks use. A purchase runs buyX, then billingManager.purchaseItem, then consumeX,
 * which updates and saves local state, consumes the order and sends a purchase analytics hit. When
 * the purchase fails with code 7, the owned order is looked up and consumed the same way. The
 * billing manager gets activity results through the listener it registers via setOnResultListener.
 */
package lornetor.fingerprintlovetest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.lornetor.billing.business.BillingV3Manager;
import com.lornetor.billing.business.IBillingManager;
import com.lornetor.billing.model.BillingOrderItem;
import com.lornetor.billing.model.IBillingItem;

import java.util.ArrayList;

import lornetor.fingerprintlovetest.fb.activities.FBStartActivity;
import lornetor.fingerprintlovetest.model.FlirtPackage;
import lornetor.fingerprintlovetest.model.LoveProof;
import lornetor.fingerprintlovetest.model.billing.lib.FlirtPackageItem;
import lornetor.fingerprintlovetest.model.billing.lib.LoveProofItem;
import lornetor.fingerprintlovetest.notification.PollService;

/**
 * Implements IOnResultProvider so the billing manager, handed this activity in purchaseItem, can
 * register for onActivityResult callbacks; InflateParams is suppressed for the null-root dialog
 * inflate.
 */
@SuppressLint("InflateParams")
public class MenuActivity extends Activity implements IBillingManager.IOnResultProvider {
	// LOG TAG /////////////////////////////////////////////////////////////////
	private static final String TAG = "MenuActivity";
	
	// Billing /////////////////////////////////////////////////////////////////
	public static final String billingKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	public static final String k          = "YOUR_SECRET_KEY";
	
	// Vars ////////////////////////////////////////////////////////////////////
	private MenuButtonExtraView	loveProofMBV;
	private MenuButtonExtraView flirtPackageMBV;
	private MenuButtonView		startMBV;
	private MenuButtonView		fbLoveTestMBV;
	
	/**
	 * Null until the first onResume loads them from storage; the click handlers and consume
	 * methods read and save these instances.
	 */
	private LoveProof			loveProof;
	private FlirtPackage		flirtPackage;
	
	/**
	 * Created in onCreate and released in onDestroy; every purchase, query and consume goes
	 * through it.
	 */
	private IBillingManager		billingManager;
	
	/**
	 * Set by the billing manager through setOnResultListener; onActivityResult forwards to it when
	 * it is non-null.
	 */
	private IBillingManager.IOnActivityResultListener onActivityResultListener;
	
	/**
	 * Their billing ids serve as the purchase SKU, the key for matching owned orders and the
	 * analytics product id.
	 */
	private FlirtPackageItem	flirtPackageItem	= new FlirtPackageItem();
	private LoveProofItem		loveProofItem		= new LoveProofItem();
	
	/**
	 * Built once in onCreate; the same product objects are reused by the click hits and the
	 * purchase hits.
	 */
	private Product analyticsFlirtPackageProd;
	private Product analyticsLoveProofProd;
	
	// onCreate - onResume /////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android refuses the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_activity);
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		
		startMBV	= (MenuButtonView) findViewById(R.id.menu_start_btnV);
		fbLoveTestMBV	= (MenuButtonView) findViewById(R.id.menu_fb_start_btnV);
		loveProofMBV= (MenuButtonExtraView) findViewById(R.id.menu_love_proof_btnV);
		flirtPackageMBV= (MenuButtonExtraView) findViewById(R.id.menu_flirt_package_btnV);
		
		startMBV.setTitleResId(R.string.menu_start_title);
		startMBV.setDescriptionVisibility(View.GONE);
		startMBV.setIconImageResId(R.drawable.menu_start_test);
		
		loveProofMBV.setTitleResId(R.string.menu_love_proof_title);
		loveProofMBV.setTextResId(R.string.menu_love_proof_desc);
		loveProofMBV.setIconImageResId(R.drawable.menu_love_proof);
		
		flirtPackageMBV.setTitleResId(R.string.menu_flirt_package_title);
		flirtPackageMBV.setTextResId(R.string.menu_flirt_package_desc);
		flirtPackageMBV.setIconImageResId(R.drawable.menu_flirt_package);
		
		fbLoveTestMBV.setTitleString(getString(R.string.menu_fb_test_title));
		fbLoveTestMBV.setDescriptionVisibility(View.GONE);
		fbLoveTestMBV.setIconImageResId(R.drawable.menu_fb_icon);
		
		// One Animation instance drives both buttons, so they pulse together.
		Animation pulsateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulsate);
		startMBV.startAnimation(pulsateAnim);
		fbLoveTestMBV.startAnimation(pulsateAnim);
		
		startMBV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Trigger Subitem Screen, only when there is at least one credit from Flirt-Package
				// Else just start the test
				
				if (flirtPackage == null || flirtPackage.getCount() == 0) {
					// With no credits (state not yet loaded, or count 0) the static flag is
					// cleared and the plain test starts; with at least one credit SubMenuActivity
					// opens instead.
					ResultActivity.isFlirtPackage = false;
					startActivity(new Intent(MenuActivity.this, StartActivity.class));
					
				} else {
					startActivity(new Intent(MenuActivity.this, SubMenuActivity.class));
					
				}
				
			}
		});
		
		loveProofMBV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LoveProof
				showLoveProofDialog();
			}
			
		});
		
		flirtPackageMBV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FlirtPackage
				
				buyFlirtPackage();
				
			}
			
		});
		
		fbLoveTestMBV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// FB
				startActivity(new Intent(MenuActivity.this, FBStartActivity.class));
			}
			
		});
		
		// Billing
		billingManager = new BillingV3Manager(billingKey);
		
		// State changes are ignored, so nothing here enables or disables the purchase buttons by
		// billing state.
		billingManager.startBilling(this, new IBillingManager.IBillingStateListener() {
			
			@Override
			public void onStateChanged(int newState) {
			}
		});
		
		// Analytics
		analyticsFlirtPackageProd = new Product()
				.setId(flirtPackageItem.getBillingId())
				.setName("Flirt Package")
				.setPrice(0.79)
				.setQuantity(1);
		
		// The prices here, 1.99 and 0.79, must stay in line with the revenue values sent in
		// trackLoveProofPurchase and trackFlirtPackagePurchase.
		analyticsLoveProofProd = new Product()
	            .setId(loveProofItem.getBillingId())
	            .setName("Love Proof")
	            .setPrice(1.99)
	            .setQuantity(1);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		
		// Reloaded on every resume so the menu sees values saved while it was paused, such as a
		// credit count changed by another screen.
		loveProof = LoveProof.loadInstance(getApplicationContext());		
		flirtPackage = FlirtPackage.loadInstance(getApplicationContext());
		
		PollService.startPollService(this, 60);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	protected void onDestroy() {
		if (billingManager != null) {
			// Releases the billing connection before the activity is torn down.
			billingManager.stopBilling();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase flows started with this activity report back here; the billing listener sees
		// each result before the default handling runs.
		IBillingManager.IOnActivityResultListener listener = onActivityResultListener;
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// LoveProof ///////////////////////////////////////////////////////////////
	private void buyLoveProof(final String name1, final String name2) {
		// track
		ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK)
									.setProductActionList("MenuActivity");
		
		
		// Sends a click hit for the product before the purchase starts, whatever its outcome.
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
				.addProduct(analyticsLoveProofProd)
				.setProductAction(productAction);
		
		// Returns the static tracker that FpApplication created at process start.
		Tracker t = FpApplication.getTracker(this);
		t.send(builder.build());
		
		// Start Purchase
		billingManager.purchaseItem(loveProofItem, this, new IBillingManager.IBillingPurchaseListener() {
			
			@Override
			public void onResult(IBillingItem boughtItem) {
				// On success the names from the dialog are recorded and the returned order is
				// consumed.
				consumeLoveProofItem(name1, name2, boughtItem.getBillingOrderItem());				
			}
			
			@Override
			public void onError(int errorCode) {
				Log.w(TAG, "Purchase OnError (Proof) - " + errorCode);
				
				// item already owned: look it up and consume it
				if (errorCode == 7) {					
					
					// Queries the owned orders and consumes the first one whose product id
					// matches, reusing the names just entered; without this the item stays owned
					// and each new purchase fails the same way.
					billingManager.getPurchasedItems(new IBillingManager.IBillingPurchaseQueryListener() {
						
						@Override
						public void onResult(ArrayList<BillingOrderItem> orders) {
							Log.d(TAG, "GetItems OnResult (Proof)");
							if (orders != null) {
								for (BillingOrderItem order : orders) {
									if (order.getProductId().equals(loveProofItem.getBillingId())) {
										Log.d(TAG, "GetItems ProductId found (Proof)");
										consumeLoveProofItem(name1, name2, order);
										break;
									}
								}
							} else {
								// A null list means nothing is consumed and the item stays owned.
								Log.w(TAG, "GetItems -> Null (Proof)");
							}
						}
						
						@Override
						public void onError(int errorCode) {
							Log.w(TAG, "GetItems OnError (Proof)");
						}
					});
					
				}
			}
		});
	}
	
	private void showLoveProofDialog() {
		final AlertDialog.Builder builder	= new AlertDialog.Builder(this);
		// Inflated with a null root because AlertDialog supplies the parent once setView is
		// applied.
		final View dialogView				= getLayoutInflater().inflate(R.layout.love_proof_dialog, null);
		
		builder
		.setView(dialogView)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Fields are read only when OK is pressed; the names go on exactly as typed, empty
				// text included.
				EditText name1ET	= (EditText) dialogView.findViewById(R.id.love_proof_dialog_name1_et);
				EditText name2ET	= (EditText) dialogView.findViewById(R.id.love_proof_dialog_name2_et);
				
				String name1 = name1ET.getText().toString();
				String name2	= name2ET.getText().toString();
				
				buyLoveProof(name1, name2);
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Local state is changed and saved, and the user is told, before the consume request goes out.
	 * Consume results are only logged, so the names stay recorded even if consuming fails.
	 */
	private void consumeLoveProofItem(final String name1, final String name2, BillingOrderItem order) {
		
		Log.d(TAG, "consumeLoveProofItem (Proof) - Name1: " + name1 + " - Name2: " + name2);
		// Depends on loveProof having been loaded by onResume.
		loveProof.addNamePair(name1, name2);
		loveProof.save(getApplicationContext());		
		
		String message = getString(R.string.love_proof_message_confirm, name1, name2);
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		
		billingManager.consumeItem(order, new IBillingManager.IBillingConsumedListener() {
			
			@Override
			public void onResult(BillingOrderItem order) {
				Log.d(TAG, "Consume Item OnResult (Proof)");
			}
			
			@Override
			public void onError(int errorCode) {
				Log.w(TAG, "Consume Item OnError (Proof) - " + errorCode);
			}
		});
		
		// The purchase hit is sent right away rather than after the consume result arrives.
		trackLoveProofPurchase(order);
	}
	
	// FlirtPackage ////////////////////////////////////////////////////////////
	private void buyFlirtPackage() {
		// track
		ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK)
									.setProductActionList("MenuActivity");		
		
		// Same click tracking as the love proof, using the flirt package product.
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
				.addProduct(analyticsFlirtPackageProd)
				.setProductAction(productAction);
		
		Tracker t = FpApplication.getTracker(this);
		t.send(builder.build());
				
		// then start Purchase
		Log.d(TAG, "BillingHandler Started! -> Flirt!");
		
		// Purchase
		billingManager.purchaseItem(flirtPackageItem, this, new IBillingManager.IBillingPurchaseListener() {
			
			@Override
			public void onResult(IBillingItem boughtItem) {
				Log.d(TAG, "Purchase OnResult (Flirt)");
				consumeFlirtPackageItem(boughtItem.getBillingOrderItem());
			}
			
			@Override
			public void onError(int errorCode) {
				Log.w(TAG, "Purchase OnError (Flirt) - " + errorCode);
				
				// item already owned: look it up and consume it
				if (errorCode == 7) {
					
					// Same owned-item recovery as for the love proof, matched on the flirt package
					// billing id.
					billingManager.getPurchasedItems(new IBillingManager.IBillingPurchaseQueryListener() {
						
						@Override
						public void onResult(ArrayList<BillingOrderItem> orders) {
							Log.d(TAG, "GetItems OnResult (Flirt)");
							if (orders != null) {
								for (BillingOrderItem order : orders) {
									if (order.getProductId().equals(flirtPackageItem.getBillingId())) {
										Log.d(TAG, "GetItems ProductId found (Flirt)");
										// The first matching order is consumed and the loop stops,
										// so one credit is added per recovery.
										consumeFlirtPackageItem(order);
										break;
									}
								}
							} else {
								Log.w(TAG, "GetItems -> Null (Flirt)");
							}
						}
						
						@Override
						public void onError(int errorCode) {
							Log.w(TAG, "GetItems OnError (Proof)");
						}
					});
					
				}
			}
		});
		
	}
	
	private void consumeFlirtPackageItem(BillingOrderItem order) {
		Log.d(TAG, "consumeFlirtPackageItem (Flirt)");
		// Adds exactly one credit per order; for example, a count of 2 becomes 3. Any count above
		// 0 makes the start button open SubMenuActivity.
		int newCount = flirtPackage.getCount() + 1;
		flirtPackage.setCount(newCount);
		flirtPackage.save(getApplicationContext());
		
		billingManager.consumeItem(order, new IBillingManager.IBillingConsumedListener() {
			
			@Override
			public void onResult(BillingOrderItem order) {
				Log.d(TAG, "Consume Item OnResult (Flirt)");
			}
			
			@Override
			public void onError(int errorCode) {
				Log.w(TAG, "Consume Item OnError (Flirt) - " + errorCode);
			}
		});
		
		trackFlirtPackagePurchase(order);
	}
	
	// Analytics ///////////////////////////////////////////////////////////////
	private void trackLoveProofPurchase(BillingOrderItem order) {
		// The order id is the transaction id; revenue is fixed at the price set on the product in
		// onCreate.
		ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
	    		.setTransactionId(order.getOrderId())
	            .setTransactionAffiliation("Google Store - Online")
	            .setTransactionRevenue(1.99);
	
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
					.addProduct(analyticsLoveProofProd)
					.setProductAction(productAction);
		
		Tracker t = FpApplication.getTracker(this);
		// Sets the currency code on the shared tracker, so it also applies to any later hit sent
		// through that tracker.
		t.set("&cu", "EUR");
		t.send(builder.build());
	}	
	
	private void trackFlirtPackagePurchase(BillingOrderItem order) {
		// Mirrors trackLoveProofPurchase with the flirt package product and 0.79 revenue.
		ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
	    		.setTransactionId(order.getOrderId())
	            .setTransactionAffiliation("Google Store - Online")
	            .setTransactionRevenue(0.79);
	
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
					.addProduct(analyticsFlirtPackageProd)
					.setProductAction(productAction);
		
		Tracker t = FpApplication.getTracker(this);
		t.set("&cu", "EUR");
		t.send(builder.build());
	}
	
	// Interfaces //////////////////////////////////////////////////////////////
	@Override
	public void setOnResultListener(IBillingManager.IOnActivityResultListener listener) {
		// Called by the billing manager; only the latest listener is kept and gets all later
		// activity results.
		this.onActivityResultListener = listener;
	}
	
}
