// Stand-in for android.support.v4.view.PagerAdapter (obfuscated as view.aa): supplies the pages of a ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class aa {
    ViewPager pager;

    /** getCount() */
    public abstract int b();

    /** isViewFromObject(View, Object) */
    public abstract boolean a(View view, Object object);

    /** instantiateItem(ViewGroup, int) */
    public Object a(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** destroyItem(ViewGroup, int, Object) */
    public void a(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** getItemPosition(Object): -1 POSITION_UNCHANGED, -2 POSITION_NONE */
    public int a(Object object) {
        return -1;
    }

    /** getPageTitle(int) */
    public CharSequence c(int position) {
        return null;
    }

    /** notifyDataSetChanged() */
    public void c() {
        if (pager != null) {
            pager.dataSetChanged();
        }
    }

    /** Called when the pager has finished adding and removing pages. */
    public void finishUpdate(ViewGroup container) {
    }
}
