// Stand-in for Play Billing's Purchase (not served by any registry here): built only by tests,
// from a JSON string and a signature, and handed to BillingClient.setTestPurchases.
// JSON fields read: "productIds" (array) or "productId", "purchaseToken", "acknowledged", and
// "purchaseState" holding a Purchase.PurchaseState constant (PURCHASED when absent).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", "");
    }

    public List<String> getSkus() {
        List<String> ids = new ArrayList<>();
        JSONArray arr = json.optJSONArray("productIds");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                ids.add(arr.optString(i));
            }
        } else if (json.has("productId")) {
            ids.add(json.optString("productId"));
        }
        return ids;
    }
}
