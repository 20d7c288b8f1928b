// Stand-in for android.support.v7.app.AlertDialog (obfuscated as app.d) and its Builder, over android.app.AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

public class d {
    final android.app.AlertDialog dialog;

    d(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** AlertDialog.Builder, second spelling */
    public static class a extends a_2 {
        public a(Context context) {
            super(context);
        }
    }

    /** AlertDialog.Builder */
    public static class a_2 {
        final android.app.AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** setTitle(CharSequence) */
        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setTitle(int) */
        public a_2 a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** setCancelable(boolean) */
        public a_2 a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** setPositiveButton(CharSequence, OnClickListener) */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** setPositiveButton(int, OnClickListener) */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** setAdapter(ListAdapter, OnClickListener) */
        public a_2 a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            builder.setAdapter(adapter, listener);
            return this;
        }

        /** setItems(CharSequence[], OnClickListener) */
        public a_2 a(CharSequence[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        /** setMessage(CharSequence) */
        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** setMessage(int) */
        public a_2 b(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        /** setView(View) */
        public a_2 b(View view) {
            builder.setView(view);
            return this;
        }

        /** setNegativeButton(CharSequence, OnClickListener) */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** setNegativeButton(int, OnClickListener) */
        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** setNeutralButton(CharSequence, OnClickListener) */
        public a_2 c(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(text, listener);
            return this;
        }

        /** setIcon(int) */
        public a_2 c(int iconId) {
            builder.setIcon(iconId);
            return this;
        }

        /** create() */
        public d b() {
            return new d(builder.create());
        }

        /** show() */
        public d c() {
            d dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
