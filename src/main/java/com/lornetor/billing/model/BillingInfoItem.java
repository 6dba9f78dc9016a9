package com.lornetor.billing.model;

/**
 * Store details of an item, attached through IBillingItem.setBillingInfoItem. No caller reads a
 * detail, so it holds none.
 */
public class BillingInfoItem {
}
