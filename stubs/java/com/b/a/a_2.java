// Stand-in for the Crashlytics kit (obfuscated as com.b.a.a_2): no-op.
package com.b.a;

public class a_2 {

    public a_2() {
    }
}
