// Stand-in for Google Play Billing 4 (not served by any registry): the members the app calls, nothing else.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
