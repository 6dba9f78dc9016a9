/*
 * Pairs a store product id with the info and order details attached to it later; each setter
 * replaces the earlier value, and each getter returns null until set.
 */
package com.lornetor.billing.model;

public class BillingItem implements IBillingItem {
	private String billingId;
	private BillingInfoItem infoItem;
	private BillingOrderItem orderItem;

	/**
	 * Subclasses pass the store's product id here, e.g. "flirt_package".
	 */
	public BillingItem(String billingId) {
		this.billingId = billingId;
	}

	@Override
	public String getBillingId() {
		return billingId;
	}

	@Override
	public void setBillingInfoItem(BillingInfoItem item) {
		infoItem = item;
	}

	@Override
	public BillingInfoItem getBillingInfoItem() {
		return infoItem;
	}

	@Override
	public void setBillingOrderItem(BillingOrderItem item) {
		orderItem = item;
	}

	@Override
	public BillingOrderItem getBillingOrderItem() {
		return orderItem;
	}
}
