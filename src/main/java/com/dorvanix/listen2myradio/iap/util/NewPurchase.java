package com.dorvanix.listen2myradio.iap.util;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.dorvanix.listen2myradio.assets.AppController;

import java.util.List;

/**
 * Asks the store for the user's subscriptions and marks the user as subscribed only when one is
 * owned. With none the purchase flag stays false, so ads stay on.
 */
public class NewPurchase {

    private BillingClient billingClient;

    /**
     * A null subscriptionId accepts any owned subscription. The tag passed on is the position of
     * the owned subscription in the store's answer.
     */
    public void onLoad(Context context, String subscriptionId) {
        billingClient = BillingClient.newClient(context);
        List<String> owned = billingClient.queryOwnedSubscriptions();
        for (int i = 0; i < owned.size(); i++) {
            if (subscriptionId == null || subscriptionId.equals(owned.get(i))) {
                AppController.getInstance().userHaveSubscribed(i);
                return;
            }
        }
    }

    /**
     * Ends the store connection. Safe to call more than once.
     */
    public void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
