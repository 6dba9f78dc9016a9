/*
 * Contract for a billable item: its billing id plus attached info and order records.
 */
package com.lornetor.billing.model;

public interface IBillingItem {
	public String getBillingId();
	public BillingInfoItem getBillingInfoItem();
	public BillingOrderItem getBillingOrderItem();
	
	public void setBillingInfoItem(BillingInfoItem info);
	public void setBillingOrderItem(BillingOrderItem order);
}
