// Stand-in for android.support.v4.app.NavUtils.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class NavUtils {

    public static void navigateUpFromSameTask(Activity activity) {
        Intent upIntent = activity.getParentActivityIntent();
        if (upIntent == null) {
            // Finishes where the support NavUtils throws.
            activity.finish();
        } else {
            activity.navigateUpTo(upIntent);
        }
    }
}
