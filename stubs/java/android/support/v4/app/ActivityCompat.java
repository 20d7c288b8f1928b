// Stand-in for android.support.v4.app.ActivityCompat: starts and runtime permissions, handed to Context/Activity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Each method calls the platform method directly, with no API-level check, and these platform
 * methods exist only from API 23. Below that level the library instead checks permissions through
 * the package manager and delivers the granted or denied results to onRequestPermissionsResult
 * itself.
 */
public class ActivityCompat {

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
