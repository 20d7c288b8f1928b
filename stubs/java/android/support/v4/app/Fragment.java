// Stand-in for android.support.v4.app.Fragment, over a platform android.app.Fragment it owns.
package android.support.v4.app;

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
 * every callback to the methods of the same name here.
 */
public class Fragment {
    Host host = new Host(this);

    public Fragment() {
    }

    // Callbacks the host calls; they do nothing unless a subclass overrides them.

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // Calls, handed on to the host.

    public String getString(int resId) {
        return host.getString(resId);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        host.requestPermissions(permissions, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    public void setRetainInstance(boolean retain) {
        host.setRetainInstance(retain);
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host.setHasOptionsMenu(hasMenu);
    }

    public void setArguments(Bundle args) {
        host.setArguments(args);
    }

    public Bundle getArguments() {
        return host.getArguments();
    }

    public Context getContext() {
        return host.getContext();
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public Resources getResources() {
        return host.getResources();
    }

    public FragmentManager getFragmentManager() {
        // Wraps anew on every call, so two results are never the same object, while the support
        // Fragment returns one manager.
        return FragmentManager.of(host.getFragmentManager());
    }

    public FragmentManager getChildFragmentManager() {
        return FragmentManager.of(host.getChildFragmentManager());
    }

    public boolean isAdded() {
        return host.isAdded();
    }

    public View getView() {
        return host.getView();
    }

    /** The platform fragment standing for its owner inside android.app.FragmentManager. */
    public static class Host extends android.app.Fragment {
        private static final String OWNER = "android.support:fragment";
        Fragment owner;

        public Host() {
        }

        Host(Fragment owner) {
            this.owner = owner;
        }

        /**
         * A layout's {@code <fragment android:name="android.support.v4.app.Fragment$Host" android:tag="<support class>">}:
         * the platform inflater makes this host, which makes its owner from the class named in the tag.
         */
        @Override
        public void onInflate(Context context, android.util.AttributeSet attrs, Bundle savedInstanceState) {
            super.onInflate(context, attrs, savedInstanceState);
            if (owner == null) {
                try {
                    // The support class name is read from android:tag, so that tag must be the
                    // class name rather than a free tag as in the support library, which reads
                    // android:name or class.
                    owner = (Fragment) Class.forName(getTag()).getDeclaredConstructor().newInstance();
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
                    owner = (Fragment) Class.forName(savedInstanceState.getString(OWNER)).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new RuntimeException(ex);
                }
                owner.host = this;
            }
            owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Only the callbacks Fragment declares reach the owner; onViewCreated, onDestroyView
            // and onHiddenChanged are never called here, while the support library calls them.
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
            // Only the owner's class name is saved; the owner gets no onSaveInstanceState call, as
            // a support Fragment would.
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
