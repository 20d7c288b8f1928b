// Stand-in for android.support.v4.app.FragmentPagerAdapter, over android.app.FragmentManager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Pages are fragments added to the pager and detached when they leave, tagged "android:switcher:<pager id>:<position>". */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private android.app.FragmentTransaction transaction;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * No setPrimaryItem here, so pages get no setUserVisibleHint or menu-visibility calls.
     */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.fragmentManager.beginTransaction();
        }
        // Keyed by position; the support adapter uses an overridable getItemId.
        String name = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment found = fragmentManager.fragmentManager.findFragmentByTag(name);
        if (found instanceof Fragment.Host) {
            transaction.attach(found);
            return ((Fragment.Host) found).owner;
        }
        Fragment item = getItem(position);
        transaction.add(container.getId(), item.host, name);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.fragmentManager.beginTransaction();
        }
        transaction.detach(((Fragment) object).host);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
