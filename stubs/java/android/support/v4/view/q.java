// Stand-in for android.support.v4.view.MenuItemCompat (obfuscated as view.q).
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class q {

    /** getActionView(MenuItem) */
    public static View a(MenuItem item) {
        return item.getActionView();
    }

    /** setOnActionExpandListener(MenuItem, OnActionExpandListener) */
    public static MenuItem a(MenuItem item, final e listener) {
        return item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return listener.a(menuItem);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return listener.b(menuItem);
            }
        });
    }

    /** MenuItemCompat.OnActionExpandListener */
    public interface e {
        /** onMenuItemActionExpand(MenuItem) */
        boolean a(MenuItem item);

        /** onMenuItemActionCollapse(MenuItem) */
        boolean b(MenuItem item);
    }
}
