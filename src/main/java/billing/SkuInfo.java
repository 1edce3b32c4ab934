package billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store reports them (one entry of DETAILS_LIST).
 */
public class SkuInfo {

    private final String sku;

    public SkuInfo(String json) throws JSONException {
        sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
