// Stand-in for android.support.v7.app.AlertDialog (real name of app.d), over android.app.AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

public class AlertDialog extends d {

    AlertDialog(android.app.AlertDialog dialog) {
        super(dialog);
    }

    /** AlertDialog.Builder: the real-named setters hand on to the obfuscated ones. */
    public static class Builder extends d.a_2 {

        public Builder(Context context) {
            super(context);
        }

        public Builder setTitle(CharSequence title) {
            return (Builder) a(title);
        }

        public Builder setMessage(CharSequence message) {
            return (Builder) b(message);
        }

        public Builder setIcon(int iconId) {
            return (Builder) c(iconId);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) a(text, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) b(text, listener);
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            return (Builder) a(adapter, listener);
        }

        /** create() */
        @Override
        public AlertDialog b() {
            return new AlertDialog(builder.create());
        }

        public AlertDialog show() {
            return (AlertDialog) c();
        }
    }
}
