// Stand-in for android.support.v4.app.Fragment (obfuscated as b.t), over a platform android.app.Fragment it owns.
package android.support.v4.b;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * A plain class owning a platform fragment (Host) that the platform FragmentManager holds. The host forwards
 * every callback to the real-named entry points here, which call the obfuscated hooks; the hooks do nothing.
 */
public class t {
    Host host = new Host(this);

    public t() {
    }

    // Entry points the host calls (real names); subclasses may override them and call super.

    public void onAttach(Context context) {
        a(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    public void onStart() {
        d();
    }

    public void onResume() {
        t();
    }

    public void onPause() {
        u();
    }

    public void onStop() {
        e();
    }

    public void onDestroy() {
        v();
    }

    public void onDetach() {
        c();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a(requestCode, permissions, grantResults);
    }

    // Obfuscated hooks: no-ops that never call back into the entry points.

    /** onAttach(Context) */
    public void a(Context context) {
    }

    /** onCreate(Bundle) */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView(LayoutInflater, ViewGroup, Bundle) */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityCreated(Bundle) */
    public void d(Bundle savedInstanceState) {
    }

    /** onStart() */
    public void d() {
    }

    /** onResume() */
    public void t() {
    }

    /** onPause() */
    public void u() {
    }

    /** onStop() */
    public void e() {
    }

    /** onDestroy() */
    public void v() {
    }

    /** onDetach() */
    public void c() {
    }

    /** onCreateOptionsMenu(Menu, MenuInflater) */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onOptionsItemSelected(MenuItem) */
    public boolean a(MenuItem item) {
        return false;
    }

    /** onActivityResult(int, int, Intent) */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** onRequestPermissionsResult(int, String[], int[]) */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    // Calls, handed on to the host.

    /** getString(int) */
    public String a(int resId) {
        return host.getString(resId);
    }

    /** startActivity(Intent) */
    public void a(Intent intent) {
        host.startActivity(intent);
    }

    /** requestPermissions(String[], int) */
    public void a(String[] permissions, int requestCode) {
        host.requestPermissions(permissions, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    /** setRetainInstance(boolean) */
    public void d(boolean retain) {
        host.setRetainInstance(retain);
    }

    /** setHasOptionsMenu(boolean) */
    public void e(boolean hasMenu) {
        host.setHasOptionsMenu(hasMenu);
    }

    /** setArguments(Bundle) */
    public void g(Bundle args) {
        host.setArguments(args);
    }

    /** getArguments() */
    public Bundle h() {
        return host.getArguments();
    }

    /** getContext() */
    public Context i() {
        return host.getContext();
    }

    /** getActivity() */
    public u j() {
        return (u) host.getActivity();
    }

    /** getResources() */
    public Resources k() {
        return host.getResources();
    }

    /** getFragmentManager() */
    public y l() {
        return y.of(host.getFragmentManager());
    }

    /** getChildFragmentManager() */
    public y m() {
        return y.of(host.getChildFragmentManager());
    }

    /** isAdded() */
    public boolean n() {
        return host.isAdded();
    }

    /** getView() */
    public View s() {
        return host.getView();
    }

    /** The platform fragment standing for its owner inside android.app.FragmentManager. */
    public static class Host extends android.app.Fragment {
        private static final String OWNER = "android.support:fragment";
        t owner;

        public Host() {
        }

        Host(t owner) {
            this.owner = owner;
        }

        /**
         * A layout's {@code <fragment android:name="android.support.v4.b.t$Host" android:tag="<support class>">}:
         * the platform inflater makes this host, which makes its owner from the class named in the tag.
         */
        @Override
        public void onInflate(Context context, android.util.AttributeSet attrs, Bundle savedInstanceState) {
            super.onInflate(context, attrs, savedInstanceState);
            if (owner == null) {
                try {
                    owner = (t) Class.forName(getTag()).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new RuntimeException(ex);
                }
                owner.host = this;
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (owner != null) {
                owner.onAttach(context);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                // Re-made by the platform from saved state: make the owner again.
                try {
                    owner = (t) Class.forName(savedInstanceState.getString(OWNER)).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new RuntimeException(ex);
                }
                owner.host = this;
            }
            owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            owner.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            owner.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            owner.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            owner.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            owner.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            owner.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            owner.onDetach();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(OWNER, owner.getClass().getName());
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            owner.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return owner.onOptionsItemSelected(item);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            owner.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            owner.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        /**
         * Custom animations given to a transaction are view (tween) animations in res/anim, which the
         * platform FragmentManager cannot load as animators: play them on the view for their length.
         */
        @Override
        public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
            if (nextAnim == 0 || !"anim".equals(getResources().getResourceTypeName(nextAnim))) {
                return null;
            }
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation.computeDurationHint());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator a) {
                    View view = getView();
                    if (view != null) {
                        view.startAnimation(animation);
                    }
                }
            });
            return animator;
        }
    }
}
