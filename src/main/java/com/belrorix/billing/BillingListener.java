/*
 * Callbacks a billing component fires for support checks, purchases, restores and errors.
 */
package com.belrorix.billing;

public interface BillingListener {

    void onBillingSupported(boolean supported);
    void onPurchased(String productId, boolean purchased);
    void onRestoreTransactions(ResponseCode rc);
    void onError(ResponseCode rc);

}
