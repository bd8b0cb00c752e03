/*
 * Reads string values out of product JSON and starts sharing of a single product. Each getter
 * returns "" instead of throwing when a key is missing or its value is not a string. Variant
 * lookups go through the product's "variants" object, which is keyed by variant name.
 */
package com.altero.pugpig.shopping;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.sharing.ShareManager;
import com.altero.pugpig.sharing.ShoppingSharing;
import com.altero.pugpig.util.PPStringUtils;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingUtils {

    /**
     * Missing key, out-of-range index (JSONException) or non-string element (ClassCastException)
     * all give "". For example, with images ["a.jpg"], index 0 gives "a.jpg" and index 1 gives "".
     */
    public static String getProductArrayItem(JSONObject product, String key, int index) {
        try {
            JSONArray arrayValue = product.getJSONArray(key);
            return (String)arrayValue.get(index);
        }
        catch(JSONException | ClassCastException e) {
            // missing or non-string value, fall through to empty result
        }

        return "";
    }

    /**
     * A missing key throws JSONException, and a numeric value such as 9.99 fails the cast, so both
     * cases yield "" rather than a string.
     */
    public static String getProductItem(JSONObject product, String key) {
        try {
            return (String)product.get(key);
        }
        catch(JSONException | ClassCastException e) {
            // missing or non-string value, fall through to empty result
        }

        return "";
    }

    /**
     * Looks up product.variants[variant][key]. A null or empty variant returns "" before any
     * lookup, and a missing "variants" object or variant entry throws and falls through to "".
     */
    public static String getProductVariantItem(JSONObject product, String variant, String key) {
        try {
            if(variant == null || variant.isEmpty())
                return "";

            JSONObject variants = (JSONObject)product.get("variants");
            if(variants != null) {
                JSONObject variantData = (JSONObject)variants.get(variant);
                if(variantData != null)
                    return (String)variantData.get(key);
            }
        }
        catch(JSONException | ClassCastException e) {
            // missing or non-string value, fall through to empty result
        }

        return "";
    }

    /**
     * The product JSON, variant and base URL go to a sharing handler whose title and text formats
     * come from string resources. The handler is registered with a share manager and shared, and
     * the product is recorded in analytics after share() returns.
     */
    public static void shareProduct(String productID, String variant, JSONObject productJSON, URL documentBaseURL) {
        ShareManager shareManager = new ShareManager("Share via");
        ShoppingSharing sharingHandler = new ShoppingSharing(productJSON, variant, documentBaseURL);

        sharingHandler.setTitleFormat(PPStringUtils.get(R.string.pugpig_sharing_shopping_titleformat));
        sharingHandler.setTextFormat(PPStringUtils.get(R.string.pugpig_sharing_shopping_textformat));

        shareManager.addSharingService(sharingHandler);
        shareManager.share();

        KGAnalyticsManager.sharedInstance().trackProductShared(productID);
    }
}
