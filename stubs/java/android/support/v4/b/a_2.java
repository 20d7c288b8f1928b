// Stand-in for android.support.v4.app.ActivityCompat (obfuscated as b.a): runtime permissions, handed to Context/Activity.
package android.support.v4.b;

import android.app.Activity;
import android.content.Context;

public class a_2 {

    /** checkSelfPermission(Context, String) */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** shouldShowRequestPermissionRationale(Activity, String) */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** requestPermissions(Activity, String[], int) */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
