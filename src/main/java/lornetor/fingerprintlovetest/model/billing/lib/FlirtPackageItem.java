package lornetor.fingerprintlovetest.model.billing.lib;

import com.lornetor.billing.model.BillingItem;

/**
 * The FlirtPackage product as the store sells it.
 */
public class FlirtPackageItem extends BillingItem {
	public FlirtPackageItem() {
		super("flirt_package");
	}
}
