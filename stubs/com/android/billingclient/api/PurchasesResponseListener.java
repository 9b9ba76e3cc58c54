// Stand-in for Google Play Billing 4 (not served by any registry): the members the app calls, nothing else.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
