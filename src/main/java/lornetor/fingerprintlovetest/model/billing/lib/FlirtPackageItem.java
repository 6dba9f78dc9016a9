package lornetor.fingerprintlovetest.model.billing.lib;

import com.lornetor.billing.model.BillingInfoItem;
import com.lornetor.billing.model.BillingOrderItem;
import com.lornetor.billing.model.IBillingItem;

/**
 * The FlirtPackage product as the store sells it.
 */
public class FlirtPackageItem implements IBillingItem {
	private BillingInfoItem		infoItem;
	private BillingOrderItem	orderItem;

	@Override
	public String getBillingId() {
		return "flirt_package";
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
