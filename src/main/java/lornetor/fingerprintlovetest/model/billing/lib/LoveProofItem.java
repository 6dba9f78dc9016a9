package lornetor.fingerprintlovetest.model.billing.lib;

import com.lornetor.billing.model.BillingItem;

/**
 * The LoveProof product as the store sells it.
 */
public class LoveProofItem extends BillingItem {
	public LoveProofItem() {
		super("love_proof");
	}
}
