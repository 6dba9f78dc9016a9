package lornetor.fingerprintlovetest.model.billing.lib;

import com.lornetor.billing.model.BillingInfoItem;
import com.lornetor.billing.model.BillingOrderItem;
import com.lornetor.billing.model.IBillingItem;

/**
 * The LoveProof product as the store sells it.
 */
public class LoveProofItem implements IBillingItem {
	private BillingInfoItem		infoItem;
	private BillingOrderItem	orderItem;

	@Override
	public String getBillingId() {
		return "love_proof";
	}

	@Override
	public BillingInfoItem getBillingInfoItem() {
		return infoItem;
	}

	@Override
	public BillingOrderItem getBillingOrderItem() {
		return orderItem;
	}

	@Override
	public void setBillingInfoItem(BillingInfoItem info) {
		infoItem = info;
	}

	@Override
	public void setBillingOrderItem(BillingOrderItem order) {
		orderItem = order;
	}
}
