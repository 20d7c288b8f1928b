// Stand-in for android.support.v4.app.FragmentManager, over android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    static FragmentManager of(android.app.FragmentManager fragmentManager) {
        return fragmentManager == null ? null : new FragmentManager(fragmentManager);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fragmentManager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment fragment = fragmentManager.findFragmentById(id);
        return fragment instanceof Fragment.Host ? ((Fragment.Host) fragment).owner : null;
    }
}
