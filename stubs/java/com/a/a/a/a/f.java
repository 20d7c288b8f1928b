// Stand-in for the in-app billing helper's Purchase (obfuscated as com.a.a.a.a.f).
package com.a.a.a.a;

public class f {
    private final String sku;

    f(String sku) {
        this.sku = sku;
    }

    /** getSku. */
    public String b() {
        return sku;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:inapp):" + sku;
    }
}
