// Stand-in for the in-app billing helper's Inventory (obfuscated as com.a.a.a.a.e).
package com.a.a.a.a;

import java.util.Map;
import java.util.TreeMap;

public class e {
    private final Map<String, f> purchases = new TreeMap<String, f>();

    e() {
    }

    void add(f purchase) {
        purchases.put(purchase.b(), purchase);
    }

    /** getPurchase; null when the SKU is not owned. */
    public f b(String sku) {
        return purchases.get(sku);
    }

    @Override
    public String toString() {
        return "Inventory" + purchases.keySet();
    }
}
