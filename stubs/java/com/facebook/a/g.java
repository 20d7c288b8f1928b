// Stand-in for Facebook AppEventsLogger (obfuscated as com.facebook.a.g): logs nothing.
package com.facebook.a;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class g {

    /** newLogger. */
    public static g a(Context context) {
        return new g();
    }

    /** logEvent. */
    public void a(String eventName) {
    }

    /** logEvent with parameters. */
    public void a(String eventName, Bundle parameters) {
    }

    /** logPurchase. */
    public void a(BigDecimal amount, Currency currency) {
    }

    /** setPushNotificationsRegistrationId. */
    public static void b(String registrationId) {
    }
}
