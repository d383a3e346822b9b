// Stands in for Google Analytics (Play services) enhanced ecommerce: a product's fields.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> params = new HashMap<String, String>();

    private Product put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setBrand(String brand) {
        return put("br", brand);
    }

    public Product setVariant(String variant) {
        return put("va", variant);
    }

    public Product setPosition(int position) {
        return put("ps", Integer.toString(position));
    }

    public Product setCouponCode(String couponCode) {
        return put("cc", couponCode);
    }

    public Product setCustomDimension(int index, String value) {
        return put("cd" + index, value);
    }

    /** The product's fields by their parameter names. */
    public Map<String, String> getParams() {
        return new HashMap<String, String>(params);
    }
}
