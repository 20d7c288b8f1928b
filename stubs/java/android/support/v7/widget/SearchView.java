// Stand-in for android.support.v7.widget.SearchView: the platform SearchView, taking the support listener type, with its text field of the nested SearchAutoComplete class under the app's search_src_text id.
package android.support.v7.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        // Unlike the library's SearchView, getContext() on this view returns the wrapping
        // FieldContext rather than the context passed in, so a cast of it to an Activity fails.
        super(new FieldContext(context), attrs);
        ((FieldContext) getContext()).field.setId(com.nornera.android.R.id.search_src_text);
    }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /**
     * Extends the platform SearchAutoComplete, not the AppCompat AutoCompleteTextView that the
     * library's SearchAutoComplete extends.
     */
    public static class SearchAutoComplete extends android.widget.SearchView.SearchAutoComplete {

        public SearchAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    // Hands the platform SearchView an inflater that builds its text field as the nested SearchAutoComplete.
    private static final class FieldContext extends ContextWrapper {

        SearchAutoComplete field;
        private LayoutInflater inflater;

        FieldContext(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
                return super.getSystemService(name);
            }
            if (inflater == null) {
                inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                inflater.setFactory2(new LayoutInflater.Factory2() {
                    @Override
                    public View onCreateView(View parent, String tag, Context context, AttributeSet attrs) {
                        if (!"android.widget.SearchView$SearchAutoComplete".equals(tag)) {
                            return null;
                        }
                        field = new SearchAutoComplete(context, attrs);
                        return field;
                    }

                    @Override
                    public View onCreateView(String tag, Context context, AttributeSet attrs) {
                        return onCreateView(null, tag, context, attrs);
                    }
                });
            }
            return inflater;
        }
    }
}
