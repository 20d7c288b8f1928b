// Stand-in for android.support.v4.app.ListFragment (obfuscated as b.ai): a fragment showing a ListView with id android.R.id.list.
package android.support.v4.b;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ai extends t {
    private ListAdapter adapter;
    private ListView list;

    /** onCreateView: the default content, one ListView */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        a();
        super.onActivityCreated(savedInstanceState);
    }

    /** getListView() */
    public ListView a() {
        View root = s();
        ListView listView = root == null ? null : (ListView) root.findViewById(android.R.id.list);
        if (listView != null && listView != list) {
            list = listView;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    a((ListView) parent, view, position, id);
                }
            });
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
        }
        return listView;
    }

    /** setListAdapter(ListAdapter) */
    public void a(ListAdapter listAdapter) {
        adapter = listAdapter;
        ListView listView = a();
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    /** onListItemClick(ListView, View, int, long) */
    public void a(ListView l, View v, int position, long id) {
    }
}
