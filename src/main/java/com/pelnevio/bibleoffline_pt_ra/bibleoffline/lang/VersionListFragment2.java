/*
 * Builds a searchable list of Bible versions and shows it in a RecyclerView through
 * VersionListAdapter. The list starts from a string-array resource, and any "sqlite_" files found
 * in the app's external versions folder are added to it. onCreateView parses every entry into
 * parallel arrays. It marks each entry as downloaded when a matching .jpg exists in that folder,
 * then builds the static versionList. The search listener filters that list, and collapsing the
 * search restores it. For section 1 only, the options menu offers import, which opens
 * FileExploreActivity, and a wipe of the versions folder, which rebuilds the view. Import and row
 * taps both check READ_EXTERNAL_STORAGE first, using request codes 1 and 0.
 * onRequestPermissionsResult shows the outcome in a Snackbar and retries the action.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.VersionListAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VersionListFragment2 extends Fragment implements SearchView.OnQueryTextListener {
    int savedPosition, scrollPosition, clickedPosition, versionCount;
    final String TAG = "maintag";
    /**
     * Static, so every instance of this fragment shares one list, and each onCreateView replaces
     * it. Filtering never changes it; the filtered copies go only to the adapter.
     */
    private static List<BookItem> versionList;
    /**
     * Parallel arrays with one slot per list row, filled from the ";"-separated entry fields:
     * codes from field 0, names from field 1, descriptions from field 2 and sources from field 3.
     */
    String[] names, codes, descriptions, sources;
    /**
     * 1 when the row's code has a .jpg in the versions folder, or when the row is at index 1;
     * otherwise 0.
     */
    Integer[] downloaded;
    String savedVersion;
    String baseUrl = "http://static.downloads.example/versions/";
    /**
     * Overwritten in onCreate from the arguments. Only the value 1 makes onCreateOptionsMenu
     * inflate the menu, and LangNewActivity passes 1 for its first tab (position 0 plus 1).
     */
    int sectionNumber = 1;
    RecyclerView recyclerView;
    VersionListAdapter adapter;
    Integer lastIndex, themeMode;
    /**
     * Set to the last row whose code equals the saved version. If no row matches, it keeps its
     * earlier value, which is 0 at first.
     */
    int savedIndex;
    boolean loaded;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private Context context;
    private ViewGroup container;
    private FirebaseAuth auth;
    View rootView;
    Button retryButton;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the section number in the arguments bundle, which onCreate reads back. Arguments are
     * kept when Android recreates the fragment, so the section survives recreation.
     */
    public static VersionListFragment2 newInstance(int sectionNumber) {
        VersionListFragment2 fragment = new VersionListFragment2();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the host activity never asks this fragment for menu items, so
        // onCreateOptionsMenu would not run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (sectionNumber == 1) {
            inflater.inflate(R.menu.menu_lang_new, menu);
            if (BookUtils.needsWhiteTint(themeMode)) {
                // Each icon is mutated before it is tinted white, so the colour filter does not
                // reach other users of the same drawable. The toolbar's overflow icon is wrapped
                // and tinted inside the same loop.
                for (int i = 0; i < menu.size(); i++) {
                    Drawable drawable = menu.getItem(i).getIcon();
                    if(drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }

                    // Tint the toolbar's overflow icon as well
                    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                    Drawable overflowIcon = toolbar.getOverflowIcon();
                    if (overflowIcon != null) {
                        overflowIcon = android.support.v4.graphics.drawable.DrawableCompat.wrap(overflowIcon);
                        android.support.v4.graphics.drawable.DrawableCompat.setTint(overflowIcon.mutate(), android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
                        toolbar.setOverflowIcon(overflowIcon);
                    }
                }
            }

            // The import item uses a custom action view. Its button gets importClickListener, so
            // tapping it goes through the same permission check as the import case in
            // onOptionsItemSelected.
            MenuItem item = menu.findItem(R.id.import_menu);
            ((Button) MenuItemCompat.getActionView(item).findViewById(R.id.import_mode)).setOnClickListener(importClickListener);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            if (searchView != null) {
                searchView.setOnQueryTextListener(this);
            }
            // Collapsing the search puts the full versionList back into the adapter and undoes
            // whatever filter onQueryTextChange applied. Returning true lets both expand and
            // collapse proceed.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener () {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    adapter.setItems(versionList);
                    return true;
                }
            });
        }
    }

    /**
     * Asks for permission only when it is missing on API 23 or higher. Below that, the check falls
     * through and FileExploreActivity opens directly.
     */
    private View.OnClickListener importClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v("Versoes","Entrei Support1");
            // Check if the STORAGE permission is already available.
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Storage permission has not been granted.
                requestImportPermission();
            } else {
                // Storage permissions are available
                Log.v("Versoes","Entrei Support2");
                Intent intent = new Intent(context, FileExploreActivity.class);
                VersionListFragment2.this.startActivity(intent);
            }
        }
    };

    /**
     * Uses request code 1, which onRequestPermissionsResult handles as the import case. When a
     * rationale is due, an indefinite Snackbar stays up until OK is tapped, and only then is the
     * system request made.
     */
    private void requestImportPermission() {
        Log.i("Versoes","STORAGE permission has NOT been granted. Requesting permission.");
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i("Versoes", "Displaying Storage permission rationale to provide additional context.");

            Snackbar.make(getView(), R.string.permission_storage_frationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                VersionListFragment2.this.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            } catch (Exception e) {
                            }
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        // Handle item selection
        switch (item.getItemId()) {
            // Same check and launch as importClickListener, for when the item is picked from the
            // menu instead of its action button.
            case R.id.import_menu:
                // From Action Bar
                Log.v("Versoes","Entrei Support1");
                // Check if the STORAGE permission is already available.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Storage permission has not been granted.
                    requestImportPermission();
                } else {
                    // Storage permissions are available
                    Log.v("Versoes","Entrei Support2");
                    Intent intent = new Intent(context, FileExploreActivity.class);
                    VersionListFragment2.this.startActivity(intent);
                }
                handled = true;
                break;
            // Deletes every file directly inside <external storage>/<package>/versions/, both the
            // .jpg markers and the sqlite_ files. It then detaches and reattaches this fragment,
            // so onCreateView runs again and the list is rebuilt. After the rebuild, only index 1,
            // the "kjv_apocrypha" code and the saved version keep the save icon. Nothing happens
            // when listFiles returns null, as when the folder is missing.
            case R.id.erasehistory:
                File rootDir = Environment.getExternalStorageDirectory();
                File dir = new File(rootDir, "/" + getActivity().getPackageName() + "/versions/");
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i =0; i< files.length; i++)
                    {
                        files[i].delete();
                    }

                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                }
                handled = true;					
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return. This relies on onCreateView having created the adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * Filters the full versionList on every change, not the previous result. Deleting characters
     * therefore widens the result again.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        final List<BookItem> filteredModelList = filterVersions(versionList, query);
        adapter.setItems(filteredModelList);
        return true;
    }

    /**
     * Matches case-insensitively on three fields: the description (abbreviation), the name and the
     * source (imageName). An empty query matches every row, because any string contains "". For
     * example, the query "ACF" keeps the "sqlite_acf" row through its name "Bíblia Sqlite: acf".
     */
    private List<BookItem> filterVersions(List<BookItem> models, String query) {
        query = query.toLowerCase();

        final List<BookItem> filteredModelList = new ArrayList<>();
        for (BookItem model : models) {
            final String text = model.getAbbreviation().toLowerCase();
            final String nameText = model.getName().toLowerCase();
            final String authorText = model.getImageName().toLowerCase();
            if (text.contains(query) || nameText.contains(query) || authorText.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens while typing. Returning false leaves the submit to the
        // SearchView's default handling.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; getArguments() returns null for a fragment
        // created without them. A missing key falls back to section 1.
        sectionNumber = getArguments().getInt("section_number", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        // Kept for building the FileExploreActivity intent inside the click listeners.
        context = getActivity();
        this.container = container;

        backupManager = new BackupManager(context); 
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        themeMode = prefs.getInt("modo", 0);      
        savedVersion = prefs.getString("versaob", getString(R.string.versaob));
        lastIndex = 0;
        clickedPosition = 0;
        scrollPosition = 0;
        loaded = false;
        // Appends this class's name to a counted list in "Options": it writes "tfragment_<size>"
        // and then increments "tfragment_size". The first view creation writes tfragment_0 and
        // sets the size to 1, and each later creation adds one more entry.
        int sizeFragment = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + sizeFragment, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", sizeFragment + 1);
        prefsEditor.commit();

        rootView = inflater.inflate(
                R.layout.pref_lang_main_recycler_noads, container, false);

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();

        // Each resource entry must hold at least four ";"-separated fields
        // (code;name;description;source). The parsing loop below reads indexes 0 to 3, so a
        // shorter entry throws.
        List<String> listTmp = new ArrayList<String>(Arrays.asList(getResources()
                .getStringArray(R.array.pref_lang_new)));

        File rootDir = Environment.getExternalStorageDirectory();
        File checkDir = new File(rootDir, "/" + getActivity().getPackageName() + "/versions/");
        File[] files = checkDir.listFiles();
        boolean adicionado = false;

        if (files != null) {
            Log.v("Sem Sqlite Total: ", "" + files.length);

            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];
                // names shorter than the "sqlite_" prefix and a four-character extension cannot be Sqlite versions
                if (file.getName().length() < 11) {
                    continue;
                }
                Log.v("Sqlite", file.getName().substring(0,7));
                // Every other file named sqlite_… becomes an extra entry, and the "0;Sqlite;0;Sqlite"
                // heading is added once before the first one. The last four characters are dropped
                // as the extension. For example, sqlite_acf.sql gives "sqlite_acf;Bíblia Sqlite:
                // acf;sqlite_acf;Sqlite".
                if (file.getName().substring(0,7).contentEquals("sqlite_")) {
                    Log.v("Sqlite", "Entrei para atualizar Sqlite");
                    if (!adicionado) {
                        listTmp.add("0;Sqlite;0;Sqlite");
                        adicionado = true;
                    }

                    listTmp.add(file.getName().substring(0,file.getName().length()-4) + ";" + "B\u00edblia Sqlite: " + file.getName().substring(7,file.getName().length()-4) + ";"  +
                            ""  + file.getName().substring(0,file.getName().length()-4)  + ";" + "Sqlite");
                }
            }
        }

        String[] versionsList= new String[listTmp.size()];
        listTmp.toArray(versionsList);

        Log.v("Sqlite Total: ", "" + versionsList.length);
        versionCount = versionsList.length;
        names = new String[versionCount];
        codes = new String[versionCount];
        downloaded = new Integer[versionCount];
        descriptions = new String[versionCount];
        sources = new String[versionCount];

        // Default version entry
        String entry;
        String[] versionArray;
        String defaultVersion = "portuguese";
        String defaultLanguage = "Portuguese";
        String defaultDescription = "AA";

        // Splits each entry into the parallel arrays. When several codes equal the saved version,
        // the last one sets savedIndex and savedPosition.
        for (int i = 0; i < versionCount; i++) {
            entry = versionsList[i];
            versionArray = entry.split(";");
            names[i] = versionArray[1];
            codes[i] = versionArray[0];
            descriptions[i] = versionArray[2];
            sources[i] = versionArray[3];
            if (codes[i].contentEquals(savedVersion)) {
                savedIndex = i;
                savedPosition = i;
            }
            // A version counts as downloaded when <code>.jpg exists in the versions folder. Index
            // 1 counts as downloaded whether or not the file exists.
            File file = new File(rootDir, "/" + getActivity().getPackageName() + "/versions/" + codes[i] + ".jpg");
            if (!file.exists() && i != 1) {
                downloaded[i] = 0;
            } else downloaded[i] = 1;
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.myList);

        // Because there is no need to be changing the layout size
        recyclerView.setHasFixedSize(true);

        // Get and set the recycler animation
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        // Get and set the layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        versionList = new ArrayList<BookItem>();

        // Copies the arrays into BookItems. Codes go to shortName, descriptions to abbreviation
        // and sources to imageName. language holds the row index as text, and position is 4 for
        // every row.
        for (int i = 0; i < names.length; i++) {  
            Log.v("Sqlite Total i: ", names[i] + " " + i);
            BookItem mBook = new BookItem();
            mBook.name = names[i];
            mBook.shortName = codes[i];
            mBook.abbreviation = descriptions[i];
            mBook.imageName = sources[i];
            mBook.language = String.valueOf(i);

            // Rows not downloaded get the cloud-download icon, except the "kjv_apocrypha" code.
            // The saved version always gets the save icon and becomes the scroll target. Theme
            // mode 1 tints every icon white.
            if (downloaded[i] != 1 && !"kjv_apocrypha".contentEquals(codes[i])) {
                Drawable drawable =  VectorDrawableCompat.create(getResources(),R.drawable.ic_cloud_download_black_24dp, getContext().getTheme());

                if(codes[i].contentEquals(savedVersion)){
                    drawable =  VectorDrawableCompat.create(getResources(),R.drawable.ic_save_black_24dp, getContext().getTheme());
                    llm.scrollToPositionWithOffset(i,0);
                    scrollPosition = i;
                }
                if (themeMode == 1) {
                    drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                mBook.icon = drawable;
            } else {
                Drawable drawable =  VectorDrawableCompat.create(getResources(),R.drawable.ic_save_black_24dp, getContext().getTheme());
                if(codes[i].contentEquals(savedVersion)){
                    drawable =  VectorDrawableCompat.create(getResources(),R.drawable.ic_save_black_24dp, getContext().getTheme());
                    llm.scrollToPositionWithOffset(i,0);
                    scrollPosition = i;
                }
                if (themeMode == 1) {
                    drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                mBook.icon = drawable;
            }

            // The same selected icon goes to every row: a filled person while a Firebase user is
            // signed in, and an outline otherwise.
            UserInfo user = FirebaseAuth.getInstance().getCurrentUser();
            Drawable drawable =  VectorDrawableCompat.create(getResources(),R.drawable.ic_person_outline_black_24dp, getContext().getTheme());
            if (user != null) {
                Log.v("Versoes", "user: Entrei: " + user);	
                drawable =  VectorDrawableCompat.create(getResources(),R.drawable.ic_person_black_24dp, getContext().getTheme());

            }			
            if (themeMode == 1) {
                drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }	  
            mBook.iconSelected = drawable;	  
            mBook.position = 4;
            versionList.add(mBook);
        }

        recyclerView.setLayoutManager(llm);

        // Create Adapter
        adapter = new VersionListAdapter(versionList, context,
                new VersionListAdapter.VersionClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        try {
                            clickedPosition = position;
                            if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(),
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Storage permission has not been granted.
                                requestPreviewPermission();
                            }
                        } catch (Exception e) {
                            Log.v("Cliquei: ",e.getLocalizedMessage());
                        }
                    }
                });

        // Set Adapter
        try {
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }
        return rootView;
    }

    /**
     * Uses request code 0, which onRequestPermissionsResult handles as the row-tap case, with its
     * own rationale text. Like requestImportPermission, it asks only after OK is tapped when a
     * rationale is due.
     */
    public void requestPreviewPermission() {
        Log.i("Versoes","STORAGE permission has NOT been granted. Requesting permission.");
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i("Versoes", "Displaying Storage permission rationale to provide additional context.");

            Snackbar.make(getView(), R.string.permission_storage_vrationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                VersionListFragment2.this.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            } catch (Exception e) {
                                Log.i("Versoes", e.toString());
                            }
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("Versoes","Entrei no onRequestPermissionsResult. " + requestCode);
        // Exactly one permission is requested per code, so a grant is a single PERMISSION_GRANTED
        // result. An empty result array, as when the request is cancelled, takes the not-granted
        // branch.
        if (requestCode == 0) {
            Log.i("Versoes","Received response for Storage permission request.");
            // 0 is PackageManager.PERMISSION_GRANTED. On grant, the item view looked up for
            // clickedPosition is clicked again so the original action can run; a row no longer
            // shown has no view, and the user taps it again.
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.i("Versoes", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(getView(), R.string.permision_available_vstorage, Snackbar.LENGTH_SHORT).show();
                RecyclerView.ViewHolder clicked = recyclerView.findViewHolderForAdapterPosition(clickedPosition);
                if (clicked != null) {
                    clicked.itemView.performClick();
                }
            } else {
                Log.i("Versoes", "Storage permission was NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            Log.i("Versoes","Received response for FSTORAGE permissions request.");

            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Snackbar.make(getView(), R.string.permision_available_fstorage, Snackbar.LENGTH_SHORT).show();
                try {
                    retryButton.performClick();
                } catch (Exception e) {
                }
            } else {
                Log.i("Versoes", "Contacts permissions were NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // Codes other than 0 and 1 go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
