package de.torderen.lib.billing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02005f;
    }
    public static final class id {
        public static final int TextView01=0x7f060022;
        public static final int View01=0x7f060027;
        public static final int View02=0x7f06002f;
        public static final int View03=0x7f060025;
        public static final int billing_real_purchase_btn=0x7f060026;
        public static final int billing_real_subscription_btn=0x7f060023;
        public static final int billing_real_subscription_query_btn=0x7f060024;
        public static final int billing_test_canceled_btn=0x7f060029;
        public static final int billing_test_purchase_btn=0x7f060028;
        public static final int billing_test_refunded_btn=0x7f06002a;
        public static final int billing_test_unavailable_btn=0x7f06002b;
        public static final int button1=0x7f06002e;
        public static final int menu_settings=0x7f06008c;
        public static final int textView2=0x7f06002d;
        public static final int view1=0x7f06002c;
    }
    public static final class layout {
        public static final int activity_billing_test=0x7f030001;
    }
    public static final class menu {
        public static final int activity_billing_test=0x7f0c0000;
    }
    public static final class string {
        public static final int app_name=0x7f090040;
        public static final int menu_settings=0x7f090041;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0008;
        public static final int AppTheme=0x7f0a0009;
    }
}
