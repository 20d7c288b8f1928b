// Stand-in for android.support.v4.app.NavUtils (obfuscated as b.al).
package android.support.v4.b;

import android.app.Activity;
import android.content.Intent;

public class al {

    /** navigateUpFromSameTask(Activity) */
    public static void a(Activity activity) {
        Intent upIntent = activity.getParentActivityIntent();
        if (upIntent == null) {
            activity.finish();
        } else {
            activity.navigateUpTo(upIntent);
        }
    }
}
