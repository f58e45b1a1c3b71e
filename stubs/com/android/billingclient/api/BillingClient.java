// Stand-in for the Play billing client library, which is not served here: it connects, knows no product, owns no purchase and completes no purchase unless a test says so.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // The store's state, shared by every client as on a device; only tests change it.
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static Integer nextFlowResult;

    /** Test API: the store offers this product from now on. */
    public static void addProduct(String sku, String price, String description) {
        products.put(sku, new SkuDetails(sku, price, description));
    }

    /** Test API: the next launched billing flow ends with this code; OK delivers a purchase of its product. */
    public static void setNextFlowResult(int responseCode) {
        nextFlowResult = responseCode;
    }

    /** Test API: back to a store with no products, no purchases and no flow result. */
    public static void reset() {
        products.clear();
        owned.clear();
        nextFlowResult = null;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connection always succeeds here, and the disconnect callback is never called; the library
     * can report a failed setup.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) found.add(products.get(sku));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * skuType is ignored, so every owned purchase is returned; the library returns only purchases
     * of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    /** The flow opens; its outcome, if a test set one, reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // With no result set, the listener is never called; in the library every flow ends in a
        // listener call.
        Integer code = nextFlowResult;
        nextFlowResult = null;
        if (code != null) {
            String sku = params.skuDetails.sku;
            List<Purchase> delivered = null;
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(sku)) code = BillingResponseCode.ITEM_ALREADY_OWNED;
            }
            if (code == BillingResponseCode.OK) {
                Purchase purchase = new Purchase(sku, context.getPackageName(), "token-" + (owned.size() + 1));
                owned.add(purchase);
                delivered = Collections.singletonList(purchase);
            }
            BillingResult result = new BillingResult(code);
            List<Purchase> purchases = delivered;
            main.post(() -> listener.onPurchasesUpdated(result, purchases));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
