// Stand-in for android.support.v4.app.ListFragment: a fragment showing a ListView with id android.R.id.list.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {
    private ListAdapter adapter;
    private ListView list;

    /** onCreateView: the default content, one ListView */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No empty text or progress indicator, unlike the support layout.
        ListView listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getListView();
        super.onActivityCreated(savedInstanceState);
    }

    public ListView getListView() {
        View root = getView();
        // Gives null with no view yet, where the support ListFragment throws
        // IllegalStateException.
        ListView listView = root == null ? null : (ListView) root.findViewById(android.R.id.list);
        if (listView != null && listView != list) {
            list = listView;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick((ListView) parent, view, position, id);
                }
            });
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
        }
        return listView;
    }

    public void setListAdapter(ListAdapter listAdapter) {
        adapter = listAdapter;
        ListView listView = getListView();
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
