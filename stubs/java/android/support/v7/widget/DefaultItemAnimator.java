// Stand-in for android.support.v7.widget.DefaultItemAnimator (real name of aj).
package android.support.v7.widget;

public class DefaultItemAnimator extends aj {
}
