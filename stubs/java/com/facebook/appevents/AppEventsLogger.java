// Stand-in for Facebook AppEventsLogger: logs nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    /**
     * Returns a fresh logger that ignores the context. Its logEvent, logPurchase and
     * setPushNotificationsRegistrationId calls record and send nothing, whereas the real logger
     * queues events for upload.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }

    /** logEvent with parameters. */
    public void logEvent(String eventName, Bundle parameters) {
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
    }
}
