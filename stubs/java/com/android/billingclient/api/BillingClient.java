// Stands in for Google Play billing, which cannot be reached here. It holds no purchases, so every
// query answers unpaid. Only test code may add a subscription id to OWNED_SUBSCRIPTIONS to play
// a paid user.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Subscription ids the user owns. Empty in the app; tests may add to it. */
    public static final List<String> OWNED_SUBSCRIPTIONS = new ArrayList<>();

    private boolean connected;

    private BillingClient() {
    }

    public static BillingClient newClient(Context context) {
        BillingClient client = new BillingClient();
        client.connected = true;
        return client;
    }

    /** The owned subscription ids; empty once the connection has ended. */
    public List<String> queryOwnedSubscriptions() {
        return connected ? new ArrayList<>(OWNED_SUBSCRIPTIONS) : new ArrayList<String>();
    }

    public void endConnection() {
        connected = false;
    }
}
