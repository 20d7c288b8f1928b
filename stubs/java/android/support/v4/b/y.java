// Stand-in for android.support.v4.app.FragmentManager (obfuscated as b.y), over android.app.FragmentManager.
package android.support.v4.b;

public class y {
    final android.app.FragmentManager fragmentManager;

    protected y(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    static y of(android.app.FragmentManager fragmentManager) {
        return fragmentManager == null ? null : new android.support.v4.app.FragmentManager(fragmentManager);
    }

    /** beginTransaction() */
    public FragmentTransaction a() {
        return new FragmentTransaction(fragmentManager.beginTransaction());
    }

    /** findFragmentById(int) */
    public t a(int id) {
        android.app.Fragment fragment = fragmentManager.findFragmentById(id);
        return fragment instanceof t.Host ? ((t.Host) fragment).owner : null;
    }
}
