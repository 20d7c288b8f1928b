// Stand-in for android.support.v4.app.FragmentPagerAdapter (obfuscated as b.ac), over android.app.FragmentManager.
package android.support.v4.b;

import android.support.v4.view.aa;
import android.view.View;
import android.view.ViewGroup;

/** Pages are fragments added to the pager and detached when they leave, tagged "android:switcher:<pager id>:<position>". */
public abstract class ac extends aa {
    private final y fragmentManager;
    private android.app.FragmentTransaction transaction;

    public ac(y fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** getItem(int) */
    public abstract t a(int position);

    /** instantiateItem(ViewGroup, int) */
    @Override
    public Object a(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.fragmentManager.beginTransaction();
        }
        String name = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment found = fragmentManager.fragmentManager.findFragmentByTag(name);
        if (found instanceof t.Host) {
            transaction.attach(found);
            return ((t.Host) found).owner;
        }
        t item = a(position);
        transaction.add(container.getId(), item.host, name);
        return item;
    }

    /** destroyItem(ViewGroup, int, Object) */
    @Override
    public void a(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.fragmentManager.beginTransaction();
        }
        transaction.detach(((t) object).host);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    /** isViewFromObject(View, Object) */
    @Override
    public boolean a(View view, Object object) {
        return ((t) object).s() == view;
    }
}
