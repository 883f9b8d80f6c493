package com.dorvanix.listen2myradio.iap;

/**
 * In-app purchase settings.
 */
public class IAP {

    /**
     * The store's licence key of the app. A placeholder: no real key is kept in the code.
     */
    public String getMyPublicKey() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }
}
