// Stand-in for the Crashlytics kit: no-op.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
