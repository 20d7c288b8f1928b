/*
 * Shows the selected hymnal as two tabs, a numeric grid and a list of titles, and opens a hymn
 * when one is tapped. onCreateView reads the hymnal code and display mode from the "Options"
 * preferences. It works out grid columns from screen width and the hymn count from the code, then
 * loads every title from the table named by the code, ordered by id. The pager adapter builds each
 * tab's RecyclerView from these fields when a page is instantiated. A tap stores position + 1
 * under "hinoid" and replaces this fragment with a HymnFragment, which reads that id.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookListAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.LetterDrawable;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NumberItemAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HymnalTabsFragment extends Fragment {
    ViewPager viewPager;
    String[] hymnTitles, hymnIds;
    KjvDatabaseHelper database;
    BookListAdapter hymnAdapter;
    NumberItemAdapter gridAdapter;
    private SlidingTabLayout tabLayout;
    private Menu menu;
    /**
     * Static, so one list is shared by all instances. It is rebuilt each time the titles page is
     * created.
     */
    private static List<BookItem> hymnItems;
    private ViewGroup container;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    final String TAG = "maintag";

    /**
     * columns is the number of grid cells per row, and maxHymn, a copy of hymnCount, is the count
     * passed to the number grid.
     */
    Integer hymnCount, columns, maxHymn, displayMode;
    String hymnal;
    Boolean adsRemoved;

    /**
     * Builds a separate fragment that holds the string under "HINARIOTAB_FRAGMENT" in its
     * arguments. It is called on an existing instance and leaves that instance unchanged.
     */
    public HymnalTabsFragment newInstance(String s) {
        HymnalTabsFragment hymnalTabsFragment = new HymnalTabsFragment();
        Bundle args = new Bundle();
        args.putString("HINARIOTAB_FRAGMENT", s);
        hymnalTabsFragment.setArguments(args);
        return hymnalTabsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // Called for view to be displayed
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragmentlivro_main, container, false);
        this.container = container;

        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        hymnal = prefs.getString("hino", "cc");
        adsRemoved = prefs.getBoolean("compra_noads", false);
        displayMode = prefs.getInt("modo", 0);

        //Monitoring Fragments
        Integer tfragment_size = prefs.getInt("tfragment_size", 0);
        // Same visit log as in the hymn screen: this class name is written under the next
        // "tfragment_" index, and the count goes up by one.
        prefsEditor.putString("tfragment_" + tfragment_size, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tfragment_size + 1);
        prefsEditor.commit();

        // Get the view pager
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Give the view pager an adapter
        viewPager.setAdapter(new HymnalPagerAdapter());

        // Find reference to the sliding tab layout that was in xml
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

        // Outside dark mode the tab titles are set dark, while the indicator always uses the
        // theme's accent color.
        if (displayMode != 1) {
            tabLayout.setTitleColor(R.color.black);
        }

        tabLayout.setSelectedIndicatorColors(BookUtils.getThemeColor(getActivity(), com.nornera.android.R.attr.colorAccent));
        tabLayout.setFittingChildren(true);
        tabLayout.setTabType(SlidingTabLayout.TabType.TEXT);
        tabLayout.setViewPager(viewPager);

        //Check size of screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        // Cell width grows with screen width: 80 pixels below 720, 120 from 720, and 228 from
        // 1024. A width of 1080 gives 1080 / 228 = 4 columns, while 720 and 480 both give 6.
        int divisor = 80;
        if(width >= 720) {
            divisor = 120;
            if (width >= 1024) divisor = 228;
        }

        columns = width / divisor;

        // Number of hymns in the selected hymnal
        if (hymnal.contentEquals("hc")) hymnCount = 640;
        if (hymnal.contentEquals("cc")) hymnCount = 581;
        if (hymnal.contentEquals("nc")) hymnCount = 400;
        if (hymnal.contentEquals("hcc")) hymnCount = 613;
        if (hymnal.contentEquals("ccb")) hymnCount = 450;
        if (hymnal.contentEquals("adv")) hymnCount = 610;

        // Uses the same code table as the hymn screen, and the result sizes the number grid.
        maxHymn = hymnCount;

        // Load hymn titles and ids
        database = new KjvDatabaseHelper(getActivity());

        // Failing to prepare the database ends creation with an Error. A failure to open it is
        // rethrown.
        try {
            database.ensureDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            database.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        // Exceptions in this block are swallowed, so hymnTitles stays null or only partly filled.
        try {

            SQLiteDatabase db = database.getWritableDatabase();

            // Rows come back in ascending id order, so index i holds the i-th hymn by id. Titles
            // get the same character substitutions as in the hymn screen.
            Cursor curHinos = db.query(hymnal, new String[]{"titulo", "id", "texto"}, null, null, null, null, "id ASC");
            hymnTitles = new String[curHinos.getCount()];
            hymnIds = new String[curHinos.getCount()];
            Log.v("Hinario - "," " + curHinos.getCount());

            for (int i=0; i<curHinos.getCount(); i++) {
                curHinos.moveToPosition(i);
                hymnTitles[i] = curHinos.getString(0).replace("\uFFFD","à").replace("c\u0327","ç");
                hymnIds[i] = curHinos.getString(1);
            }

            // CLOSE QUERY
            curHinos.close();

            database.close();

        } catch (Exception expt) {

        }

        // Sets the activity title to the hymnals heading, replacing the empty title that the hymn
        // screen sets.
        getActivity().setTitle(getString(R.string.hinarios_menu));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only keeps a reference to the menu; this fragment adds no items of its own.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // Every selection is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two fixed pages whose keys are their own root views: page 0 is the number grid and page 1
     * the title list.
     */
    class HymnalPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the view itself as the key, so an identity comparison is
            // enough to match a page to its view.
            return o == v;
        }

        @Override
        public int getCount() {
            // Return the number of views available.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            switch (position) {
                case 0:
                    return HymnalTabsFragment.this.getString(R.string.hinos_numeros);
                case 1:
                    return HymnalTabsFragment.this.getString(R.string.hinos_titulos);
                default:
                    return super.getPageTitle(position);
            }
        }

        /**
         * POSITION_NONE makes the pager treat every page as gone when its data set changes. Both
         * pages are then rebuilt from the current fields.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always recreated
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflate a new layout from our resource
            View view = HymnalTabsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.livrolistanofab,
                    container, false);
            // Add the newly created View to the ViewPager
            container.addView(view);

            // The title list is built from hymnTitles. Any exception here is swallowed, which
            // leaves the page empty.
            if(position == 1){
                try {
                    if (view != null) {

                        RecyclerView hymnRecyclerView = (RecyclerView) view.findViewById(R.id.myList);
                        hymnRecyclerView.setHasFixedSize(true);
                        hymnRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        LinearLayoutManager layoutManager = new LinearLayoutManager(HymnalTabsFragment.this.getActivity());
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        hymnRecyclerView.setLayoutManager(layoutManager);

                        hymnItems = new ArrayList<>();
                        for (int i = 0; i < hymnTitles.length; i++) {
                            // Create a list item for the hymn
                            int primary = BookUtils.getThemeColor(HymnalTabsFragment.this.getActivity(), com.nornera.android.R.attr.colorPrimaryDark);
                            BookItem hymn = new BookItem();
                            hymn.name = hymnTitles[i];
                            // Each item gets a byte derived from its position and a drawable
                            // showing its 1-based number in the theme's dark primary color. For
                            // example, the first hymn shows "1".
                            hymn.testament = (byte) (20 + i);
                            String letter = String.valueOf(i+1);
                            hymn.category = new LetterDrawable(letter, primary);
                            hymnItems.add(hymn);
                        }
                        hymnAdapter = new BookListAdapter(hymnItems, new BookListAdapter.OnBookClickListener() {
                            @Override
                            public void onBookClick(View view, int position) {
                                // The list position becomes the hymn id, so the third row stores
                                // 3. This matches the id-ordered query when ids start at 1 with no
                                // gaps. The backup service is told of the change before the hymn
                                // screen opens.
                                prefsEditor.putInt("hinoid", position + 1);
                                prefsEditor.commit();
                                backupManager.dataChanged();

                                Fragment newFragment = new HymnFragment();

                                HymnalTabsFragment.this.getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(HymnalTabsFragment.this.container.getId(), newFragment)
                                        .addToBackStack(null)
                                        .commit();

                            }
                        });
                        hymnRecyclerView.setAdapter(hymnAdapter);
                    }
                }catch (Exception e){}

            }

            // The number grid uses the column count from screen width and the hymn count from the
            // code table.
            if(position == 0){
                if (view != null) {

                    Log.v("Toquei", "Carreguei Capitulos: 1");

                    //Set Numbers
                    RecyclerView numberRecyclerView = (RecyclerView) view.findViewById(R.id.myList);
                    numberRecyclerView.setHasFixedSize(true);
                    numberRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    numberRecyclerView.setLayoutManager(new GridLayoutManager(HymnalTabsFragment.this.getActivity(), columns));

                    gridAdapter = new NumberItemAdapter(maxHymn, displayMode, new NumberItemAdapter.OnNumberClickListener() {
                        @Override
                        public void onNumberClick(View view, final int position) {
                            // The tapped cell's position + 1 becomes the hymn id, so cell 0 opens
                            // hymn 1. The replacement goes on the back stack, so Back returns
                            // here.
                            prefsEditor.putInt("hinoid", position + 1);
                            prefsEditor.commit();

                            Fragment newFragment = new HymnFragment();

                            HymnalTabsFragment.this.getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(HymnalTabsFragment.this.container.getId(), newFragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    });
                    numberRecyclerView.setAdapter(gridAdapter);
                }
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view, which is the same object that instantiateItem returned.
            container.removeView((View) object);
        }
    }

}
