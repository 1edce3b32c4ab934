package billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (INAPP_PURCHASE_DATA, with its signature).
 */
public class PurchaseRecord {

    private final String sku;

    public PurchaseRecord(String json, String signature) throws JSONException {
        sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
