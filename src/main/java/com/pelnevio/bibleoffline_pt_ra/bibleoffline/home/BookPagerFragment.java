/*
 * Lets the user pick a reading position (book, then chapter, then verse) across three pages of a
 * ViewPager, and saves the choice in the "Options" SharedPreferences. onCreateView reads the saved
 * book, chapter and verse and optionally orders book names alphabetically. It records the
 * display-to-canonical book mapping in indexlist, sizes grid columns from the screen width, opens
 * the database and counts the saved book's chapters and verses. BookPagerAdapter builds each page
 * from the shared fields bookName, chapterCount and verseCount. Each tap updates those fields and
 * the preferences before calling notifyDataSetChanged, so the rebuilt pages show the new counts. A
 * verse tap swaps this fragment for MainFragment.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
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
import com.pelnevio.bibleoffline_pt_ra.android.resources.IndexSortComparator;
import com.pelnevio.bibleoffline_pt_ra.android.resources.LetterDrawable;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NumberItemAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout;
import com.pelnevio.bibleoffline_pt_ra.android.resources.TextItemAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.history.HistoryFragment;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookPagerFragment extends Fragment {

    KjvDatabaseHelper dbHelper;
    String version;
    int verse;
    int modo;
    int columnCount;
    /**
     * Maps each display position in the book page to the book's canonical index; it is the
     * identity unless sort is 1.
     */
    Integer[] indexlist;
    NumberItemAdapter gridAdapter;
    TextItemAdapter bookGridAdapter;
    FloatingActionButton fab;
    /**
     * Static, so it is shared by every instance; it is rebuilt whenever page 0 is built in list
     * mode.
     */
    private static List<BookItem> bookItems;
    String[] bookNames;
    String[] bookNamesAbbrev;
    BookListAdapter bookAdapter;
    /**
     * Mirror of the "gridon" preference, read again on each page build; the fab handler toggles
     * from this value.
     */
    Boolean gridon;
    private Context context;
    private SlidingTabLayout tabLayout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    /**
     * Number of distinct chapters of bookName; it sizes the chapter page and must be refreshed
     * before pages are rebuilt.
     */
    int chapterCount;
    /**
     * Number of distinct verses of the current chapter; it sizes the verse page.
     */
    int verseCount;
    int chapter;
    String bookName;
    int sort;
    ViewPager viewPager;
    /**
     * Parent passed to onCreateView; its id is the target when this fragment is replaced by
     * MainFragment or HistoryFragment.
     */
    private ViewGroup container;
    final String mainTag = "maintag";


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retained instances keep their fields and dbHelper across configuration changes while
        // onCreateView still runs again, which is why the old helper is closed there.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragmentlivro_main, container, false);
        context = getActivity();
        this.container = container;
        backupManager = new BackupManager(getActivity());
        // Every saved position and view option lives in the private "Options" preferences; a
        // missing book, chapter or verse falls back to the defaults given here.
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bookName = prefs.getString("livro", "01O");
        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);
        version = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = BookUtils.getBookNames(version, context);
        indexlist = new Integer[bookNames.length];
        sort = prefs.getInt("sort", 0);
        modo = prefs.getInt("modo", 0);
        int chapterTabFlag = prefs.getInt("tabcapo", 0);
        gridon = prefs.getBoolean("gridon", false);

        // The listed versions and any version whose name contains "sqlite" use the Portuguese
        // abbreviation array; every other version uses the English one.
        if (version.contentEquals("portuguese") || version.contentEquals("nvipt") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite"))
            bookNamesAbbrev = context.getResources().getStringArray(R.array.ablivros_pt);
        else bookNamesAbbrev = context.getResources().getStringArray(R.array.ablivros_en);

        // Appends this class's simple name under key "tfragment_N", where N is the current
        // counter, then bumps the counter; with a counter of 3 it writes "tfragment_3" and stores
        // 4.
        int tfrag = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + tfrag, getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tfrag + 1);
        prefsEditor.commit();
        v.findViewById(R.id.linearlivrofragment);
        getActivity().setTitle(getString(R.string.app_name));
        // Alphabetic mode strips accents before sorting: NFD splits an accented letter into base
        // letter plus combining mark, and the regex drops every non-ASCII char, so "Êxodo" becomes
        // "Exodo" for comparison while the original names are still displayed.
        if (sort == 1) {
            String[] tempBookNames = new String[bookNames.length];
            String[] sortedBookNames = new String[bookNames.length];
            for (int i = 0; i < bookNames.length; i++) {
                tempBookNames[i] = Normalizer.normalize(bookNames[i], Normalizer.Form.NFD);
                tempBookNames[i] = tempBookNames[i].replaceAll("[^\\p{ASCII}]", "");
            }
            IndexSortComparator isc = new IndexSortComparator(tempBookNames);
            Integer[] indexes = isc.createIndexArray();
            // The index array is sorted with the comparator built on the stripped names, so
            // indexes[i] is the original position of the i-th displayed name.
            Arrays.sort(indexes, isc);
            for (int i = 0; i < bookNames.length; i++) {

                sortedBookNames[i] = bookNames[indexes[i]];

            }
            bookNames = sortedBookNames;
            // Keeping the sorted indexes lets taps translate a display position back to the
            // canonical book index.
            indexlist = indexes;
        } else for (int i = 0; i < bookNames.length; i++) indexlist[i] = i;
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(new BookPagerAdapter());
        tabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        tabLayout.setFittingChildren(true);
        tabLayout.setTabType(SlidingTabLayout.TabType.TEXT);
        if (modo != 1) tabLayout.setTitleColor(R.color.black);
        int tabAccent;
        tabAccent = BookUtils.getThemeColor(context, com.nornera.android.R.attr.colorAccent);

        tabLayout.setSelectedIndicatorColors(tabAccent);
        tabLayout.setViewPager(viewPager);
        int relSeize;
        final int escala2 = 80;
        final int escala5 = 120;
        final int escala10 = 228;
        // Columns are the display width divided by a cell width chosen by band: 1080 px gives 228
        // and 4 columns, 800 px gives 120 and 6 columns, 480 px gives 80 and 6 columns.
        int escala = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        if (escala >= 720) {

            relSeize = escala5;
            if (escala >= 1024) relSeize = escala10;

        } else relSeize = escala2;

        columnCount = escala / relSeize;

        // A rebuilt view opens its own helper, so the previous one is closed first.
        if (dbHelper != null) dbHelper.close();
        dbHelper = new KjvDatabaseHelper(getActivity());
        try {
            // A failure to prepare the database file is turned into an Error, so the fragment
            // cannot continue without it.
            dbHelper.ensureDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        try {
            dbHelper.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        try {
            SQLiteDatabase myDb = dbHelper.getWritableDatabase();
            String[] columns = new String[]{"livro", "capitulo", "versiculo", "texto"};
            // Grouping by capitulo yields one row per chapter, so the row count is the chapter
            // count; the second query counts distinct verses of the saved chapter the same way.
            Cursor cur = myDb.query("bible", columns, "livro = '" + bookName + "' group by capitulo", null, null, null, null);
            chapterCount = cur.getCount();
            cur.close();
            cur = myDb.query("bible", columns, "livro = '" + bookName + "' and capitulo = '" + chapter + "' group by versiculo", null, null, null, null);
            verseCount = cur.getCount();
            cur.close();

        } catch (Exception e) {
        }
        // Either the "tabcap" intent extra or the "tabcapo" preference opens the chapter page
        // instead of the book page.
        String intentTag = getActivity().getIntent().getStringExtra("tabcap");
        if (intentTag != null && intentTag.contentEquals("tabcap")
                ) viewPager.setCurrentItem(1);
        // The preference flag is reset to 0 right after use, so it opens the chapter page once
        // only.
        if (chapterTabFlag == 1) {
            viewPager.setCurrentItem(1);
            prefsEditor.putInt("tabcapo", 0);
            prefsEditor.commit();
        }

        return v;

    }

    /**
     * Three fixed pages: 0 lists books, 1 numbers chapters, 2 numbers verses. Each page is a fresh
     * inflated view that is also used as its own key.
     */
    class BookPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }



        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the view itself as the key, so identity comparison is
            // enough.
            return o == v;

        }

        @Override
        public int getItemPosition(Object object) {
            // no fixed position, so pages are rebuilt after every data change
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return BookPagerFragment.this.getString(R.string.livro);
                case 1:
                    return BookPagerFragment.this.getString(R.string.capitulo);
                case 2:
                    return BookPagerFragment.this.getString(R.string.versiculo);
            }
            // Positions other than 0 to 2 fall back to the base class, which gives no title.
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final View layoutView = getActivity().getLayoutInflater()
                    .inflate(R.layout.livrolista, container, false);
            // The fab field is overwritten by each page built, so it refers to the most recently
            // instantiated page's button.
            fab = (FloatingActionButton) layoutView.findViewById(R.id.fabList);

            // Read again here because the fab toggles the preference and then forces a rebuild;
            // the new value must drive the new icon and layout.
            gridon = prefs.getBoolean("gridon", false);
            if (gridon) fab.setImageResource(R.drawable.ic_view_list_black_24dp);
            else fab.setImageResource(R.drawable.ic_grid_on_black_24dp);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the opposite of the current mode, rebuilds every page and returns to
                    // the book page, where the rebuilt list picks up the new mode.
                    if (gridon) {
                        prefsEditor.putBoolean("gridon", false);
                        prefsEditor.commit();
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                    } else {
                        prefsEditor.putBoolean("gridon", true);
                        prefsEditor.commit();
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                    }
                }

            });
            // Keeps the button drawn above the list that shares its layout.
            fab.bringToFront();
            container.addView(layoutView);
            if (position == 0 && layoutView != null) {
                RecyclerView lv = (RecyclerView) layoutView.findViewById(R.id.myList);
                fab.setVisibility(View.VISIBLE);

                lv.setHasFixedSize(true);
                lv.setItemAnimator(new DefaultItemAnimator());
                gridon = prefs.getBoolean("gridon", false);
                if (!gridon) {


                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    // vertical orientation
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    // The saved book's canonical index is converted to its display position when
                    // sorted. For example, with indexlist starting [5, 0, …] a book of index 0
                    // sits at position 1, and the list scrolls there.
                    int bookNum = BookUtils.getBookIndex(bookName);
                    if (sort == 1) bookNum = Arrays.asList(indexlist).indexOf(bookNum);
                    Log.v("Array :", " " + bookNum);
                    llm.scrollToPositionWithOffset(bookNum, 0);
                    lv.setLayoutManager(llm);

                    bookItems = new ArrayList<BookItem>();
                    for (int i = 0; i < bookNames.length; i++) {
                        int color;
                                        color = BookUtils.getThemeColor(getActivity(), com.nornera.android.R.attr.colorPrimary);
                                       if (modo==1)color=  android.support.v4.content.ContextCompat.getColor(context, R.color.fundo_audio_trans);
                        // In canonical order, positions 39 onward get the dark or "transer"
                        // colour; sorted order mixes books, so no split is applied.
                        if (sort != 1 && i >= 39) {

                            color = modo == 1 ? android.support.v4.content.ContextCompat.getColor(context, R.color.fundo_audio_transer) :

                            BookUtils.getThemeColor(getActivity(), com.nornera.android.R.attr.colorPrimaryDark);
                        }
                        BookItem item = new BookItem();
                        item.name = bookNames[i];
                        // Stores the display position offset by 20, cast to a byte.
                        item.testament = ((byte) (i + 20));
                        // Default badge text is the first two characters of the name with spaces
                        // removed; the version checks below replace it with the abbreviation for
                        // the canonical book.
                        String chartext = bookNames[i].replaceAll(" ", "").substring(0, 2);
                        // Same version group as the Portuguese abbreviation choice above.
                        if (
                                version.contentEquals("portuguese") ||
                                        version.contentEquals("nvipt") ||
                                        version.contentEquals("kja") ||
                                        version.contentEquals("ptrecebida") ||
                                        version.contentEquals("ptantiga")

                                        || version.contains("sqlite")


                                )
                            chartext = bookNamesAbbrev[indexlist[i]];
                        // English-abbreviation versions; any version in neither group keeps the
                        // two-character badge.
                        if (version.contentEquals("niv") ||
                                version.contentEquals("kjv_apocrypha") ||
                                version.contentEquals("asv")||
                                version.contains("basic_english")||
                                version.contains("darby")||
                                version.contains("douay_rheims")||
                                version.contains("webster")||
                                version.contains("weymouth_nt")||
                                version.contains("web")||
                                version.contains("ylt")
                )
                            chartext = bookNamesAbbrev[indexlist[i]];
                        item.category = new LetterDrawable(chartext, color);

                        bookItems.add(item);
                    }


                    bookAdapter = new BookListAdapter(bookItems, new BookListAdapter.OnBookClickListener() {
                        @Override
                        public void onBookClick(View view, int position) {
                            try {
                                Log.v("Toquei", "Toquei Livro: " + position);
                                // The tapped position is a display position, so it is mapped
                                // through indexlist before the book code is looked up.
                                bookName = BookUtils.getBookCode(indexlist[position]);



                                SQLiteDatabase myDb = dbHelper.getWritableDatabase();
                                String[] columns = new String[]{"livro", "capitulo", "versiculo", "texto"};
                                Cursor cur = myDb.query("bible", columns, "livro = '" + bookName + "' group by capitulo", null, null, null, null);
                                chapterCount = cur.getCount();
                                cur.close();
                                chapter = 1;
                                // The group-by argument "versiculo" makes the row count the number
                                // of verses in chapter 1.
                                cur = myDb.query("bible", columns, "livro = ? and capitulo = 1", new String[]{bookName}, "versiculo", null, null);
                                verseCount = cur.getCount();
                                cur.close();
                                // Choosing a book resets chapter and verse to 1. The chapter and
                                // verse counts are refreshed before the pages are rebuilt, so the
                                // chapter page shows the new book's chapters and the verse page
                                // those of its first chapter. The pager then moves to the chapter
                                // page.
                                prefsEditor.putString("livro", bookName);
                                prefsEditor.putInt("cap", 1);
                                prefsEditor.putInt("ver", 1);
                                prefsEditor.commit();
                                viewPager.getAdapter().notifyDataSetChanged();
                                viewPager.setCurrentItem(1);

                            } catch (Exception e) {
                            }
                        }
                    });
                    try {
                        lv.setAdapter(bookAdapter);
                    } catch (Exception e) {
                    }
                } else {
                    // Grid mode shows only the badge text for each book, built with the same rules
                    // as the list badges.
                    String[] tempStringList = new String[bookNames.length];

                    for (int i = 0; i < bookNames.length; i++) {

                        String chartext = bookNames[i].replaceAll(" ", "").substring(0, 2);
                        if (
                                version.contentEquals("portuguese") ||
                                        version.contentEquals("nvipt") ||
                                        version.contentEquals("kja") ||
                                        version.contentEquals("ptrecebida") ||
                                        version.contentEquals("ptantiga")

                                        || version.contains("sqlite")


                                )
                            chartext = bookNamesAbbrev[indexlist[i]];
                        if (version.contentEquals("niv") ||
                                version.contentEquals("kjv_apocrypha") ||
                                version.contentEquals("asv")||
                                version.contains("basic_english")||
                                version.contains("darby")||
                                version.contains("douay_rheims")||
                                version.contains("webster")||
                                version.contains("weymouth_nt")||
                                version.contains("web")||
                                version.contains("ylt")
                                )
                            chartext = bookNamesAbbrev[indexlist[i]];
                        tempStringList[i] = chartext;


                    }
                    List<String> bookStringList = Arrays.asList(tempStringList);
                    // Books in grid mode use the width-derived column count shared by all three
                    // pages.
                    lv.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));

                    bookGridAdapter = new TextItemAdapter(bookStringList, modo, new TextItemAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                Log.v("Toquei", "Toquei Livro: " + position);
                                // Same selection flow as the list tap: map the display position,
                                // count chapters and verses of chapter 1, save, rebuild and show
                                // the chapter page.
                                bookName = BookUtils.getBookCode(indexlist[position]);



                                SQLiteDatabase myDb = dbHelper.getWritableDatabase();
                                String columns[] = {"livro", "capitulo", "versiculo", "texto"};
                                Cursor cur = myDb.query("bible", columns, "livro = '" + bookName + "' group by capitulo", null, null, null, null);
                                chapterCount = cur.getCount();
                                cur.close();
                                chapter = 1;
                                cur = myDb.query("bible", columns, "livro = ? and capitulo = 1", new String[]{bookName}, "versiculo", null, null);
                                verseCount = cur.getCount();
                                cur.close();
                                prefsEditor.putString("livro", bookName);
                                prefsEditor.putInt("cap", 1);
                                prefsEditor.putInt("ver", 1);
                                prefsEditor.commit();
                                viewPager.getAdapter().notifyDataSetChanged();
                                viewPager.setCurrentItem(1);

                            } catch (Exception e) {
                            }
                        }
                    });
                    try {
                        lv.setAdapter(bookGridAdapter);
                    } catch (Exception e) {
                    }
                }


            }
            if (position == 1 && layoutView != null) {

                try {
                Log.v("Toquei", "Carreguei Capitulos: " + 1);
                RecyclerView lv = (RecyclerView) layoutView.findViewById(R.id.myList);

                lv.setHasFixedSize(true);
                lv.setItemAnimator(new DefaultItemAnimator());
                // Chapter and verse pages hide their own fab, since the list/grid toggle applies
                // only to books.
                fab.setVisibility(View.GONE);
                lv.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));

                // One numbered cell per chapter of the current book; positions are zero-based, so
                // tapping the third cell (position 2) selects chapter 3.
                gridAdapter = new NumberItemAdapter(chapterCount, modo, new NumberItemAdapter.OnNumberClickListener() {
                    @Override
                    public void onNumberClick(View view, int position) {
                        Log.v("Toquei", "Toquei Capitulo: " + position);
                        SQLiteDatabase myDb = dbHelper.getWritableDatabase();
                        chapter = position + 1;
                        String[] columns = new String[]{"livro", "capitulo", "versiculo", "texto"};
                        // Counts distinct verses of the chosen chapter before the rebuild, so the
                        // verse page shows the right number of cells.
                        Cursor cur = myDb.query("bible", columns, "livro = '" + bookName + "' and capitulo = '" + chapter + "' group by versiculo", null, null, null, null);
                        verseCount = cur.getCount();
                        cur.close();

                        // Choosing a chapter resets the saved verse to 1, then the pager moves to
                        // the verse page.
                        prefsEditor.putInt("cap", chapter);
                        prefsEditor.putInt("ver", 1);
                        prefsEditor.commit();
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(2);


                    }


                });
                    lv.setAdapter(gridAdapter);

                } catch (Exception e) {
                }
            }
            if (position == 2 && layoutView != null) {
                try {
                    RecyclerView lv = (RecyclerView) layoutView.findViewById(R.id.myList);

                    lv.setHasFixedSize(true);
                    lv.setItemAnimator(new DefaultItemAnimator());
                    fab.setVisibility(View.GONE);
                    lv.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));


                    // One cell per verse, using verseCount from the latest book or chapter choice.
                    gridAdapter = new NumberItemAdapter(verseCount, modo, new NumberItemAdapter.OnNumberClickListener() {
                        @Override
                        public void onNumberClick(View view, int position) {
                            Log.v("Toquei", "Toquei Versiculo: " + position);
                            // Only the verse changes here; the book and chapter were already saved
                            // by the earlier taps.
                            verse = position + 1;
                            prefsEditor.putInt("ver", verse);
                            prefsEditor.commit();

                            // The fragment in the same container is replaced with MainFragment,
                            // tagged mainTag, and the step is added to the back stack so Back
                            // returns to this pager.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(BookPagerFragment.this.container.getId(), new MainFragment(), mainTag)
                                    .addToBackStack(null)
                                    .commit();

                        }
                    });

                    lv.setAdapter(gridAdapter);


                } catch (Exception e) {
                }
            }

            return layoutView;
        }




        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is its own key view, so removing it from the container is enough.
            container.removeView((View) object);

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database helper opened in onCreateView; the helper is kept until then
        // because it is retained with the instance.
        if (dbHelper != null) dbHelper.close();
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuInflater menuInflater = inflater;
        menuInflater.inflate(R.menu.menu_history_book, menu);

        // In dark mode each menu icon is tinted white; mutate() gives the icon its own state so
        // the tint does not reach other users of the same drawable.
        if (BookUtils.isDarkMode(modo)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle ActionBar behaviour
        switch (item.getItemId()) {
            // Slides the history screen in over this fragment's container, and the back stack
            // entry lets Back return to the pager.
            case R.id.history_book:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.bottom_up,R.anim.bottom_down


                        )
                        .replace(
                                container.getId(), new HistoryFragment()
                        )
                        .addToBackStack(null)
                        .commit();
                return true;


            default:
                // Unhandled items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }


}
