// Stand-in for the Play billing client library, which is not served here: a product the store offers.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    private final String price;
    private final String description;

    SkuDetails(String sku, String price, String description) {
        this.sku = sku;
        this.price = price;
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
