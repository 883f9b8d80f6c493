package com.dorvanix.listen2myradio.iap.util;

/**
 * Held only as a field type by AppController; the purchase check goes through NewPurchase.
 */
public class IabHelper {
}
