// Stand-in for android.support.v4.app.FragmentTransaction (a type the code never names), over android.app.FragmentTransaction.
package android.support.v4.b;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
        // The support library runs the operations in order; the platform reorders them by default
        // (targetSdk > 25), which drops a detach followed by an attach of the same fragment.
        transaction.setReorderingAllowed(false);
    }

    /** replace(int, Fragment) */
    public FragmentTransaction a(int containerViewId, t fragment) {
        transaction.replace(containerViewId, fragment.host);
        return this;
    }

    /** replace(int, Fragment, String) */
    public FragmentTransaction b(int containerViewId, t fragment, String tag) {
        transaction.replace(containerViewId, fragment.host, tag);
        return this;
    }

    /** setCustomAnimations(int, int) */
    public FragmentTransaction a(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    /** addToBackStack(String) */
    public FragmentTransaction a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        return a(name);
    }

    /** detach(Fragment) */
    public FragmentTransaction b(t fragment) {
        transaction.detach(fragment.host);
        return this;
    }

    /** attach(Fragment) */
    public FragmentTransaction c(t fragment) {
        transaction.attach(fragment.host);
        return this;
    }

    /** commit() */
    public int b() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss() */
    public int c() {
        return transaction.commitAllowingStateLoss();
    }
}
