/*
 * Holds a fixed table from sensor model codes, such as the "MST01" model set by the sensor
 * manager, to a product display name and part number, with forward and reverse lookups. The table
 * is filled once in the static initializer, and this class never changes it afterwards.
 */
package com.ke2.sen.model;

import java.util.HashMap;
import java.util.Map;

public class ProductMapping {

    public static class ProductInfo {
        private final String name;
        private final String pn;

        public ProductInfo(String name, String pn) {
            this.name = name;
            this.pn = pn;
        }

        public String getName() {
            return name;
        }

        public String getPn() {
            return pn;
        }
    }

    private static final Map<String, ProductInfo> MODEL_TO_PRODUCT = new HashMap<>();

    static {
        MODEL_TO_PRODUCT.put("MST01", new ProductInfo("T+H", "22238"));

        MODEL_TO_PRODUCT.put("PT100", new ProductInfo("PT100", "22239"));
    }

    public static ProductInfo getProductInfo(String model) {
        return MODEL_TO_PRODUCT.get(model);
    }

    /**
     * Null or empty gives "Unknown", and a known model gives its product name, so "MST01" gives
     * "T+H". An unknown code is returned unchanged.
     */
    public static String formatModelName(String model) {
        if (model == null || model.isEmpty())
            return "Unknown";

        ProductInfo productInfo = getProductInfo(model);

        if (productInfo != null) {
            return productInfo.getName();
        } else {
            return model;
        }
    }

    /**
     * Reverse lookup that scans all entries for an exact, case-sensitive name, so "T+H" gives
     * "MST01". HashMap order is unspecified, so if two models ever shared a name either key could
     * come back. Returns null when nothing matches.
     */
    public static String getModelNameForProduct(String productName) {
        if (productName == null || productName.isEmpty())
            return null;

        for (Map.Entry<String, ProductInfo> entry : MODEL_TO_PRODUCT.entrySet()) {
            if (entry.getValue().getName().equals(productName)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
