/*
 * Builds a list of Bible versions so the user can pick the second version for a split screen, then
 * copies the chosen version's database into place. onCreateView merges the bundled version table
 * with any sqlite_ files found in the app's versions folder on external storage. It keeps only
 * entries whose files are present and passes them to a VersionListAdapter and to the parallel
 * lists that showVersionDialog reads. Picking an entry in that dialog calls loadSplitVersion,
 * which gunzips the version into the databases folder, records its code, name and the split flag
 * in the "Options" preferences, and restarts the main activity in split mode. Tapping a row first
 * checks read access to external storage, and onRequestPermissionsResult replays that tap once
 * access is granted.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.VersionListAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Lists the available Bible versions and lets the user pick a second
 * version for the split screen.
 */
public class VersionsFragment extends Fragment {
    final String tag = "maintag";

    /**
     * Mirrors the "split" preference; when true, the split controls start visible and the switch
     * starts checked.
     */
    boolean splitEnabled;

    /**
     * Index into the full, unfiltered version arrays of the entry matching the saved primary
     * version; it stays 0 when nothing matches, so the "Version 1" label then shows the first
     * entry's name.
     */
    int selectedIndex = 0;
    /**
     * Receives the same index as selectedIndex when the saved version is found; otherwise it keeps
     * the default 0.
     */
    int savedIndex;

    /**
     * Number of entries in the merged version table; it sizes every parallel array below.
     */
    int count;
    /**
     * Adapter position of the last tapped row, kept so the tap can be replayed after the storage
     * permission is granted.
     */
    int clickedPosition;
    /**
     * Index of the saved version in the merged table, the same index the layout manager is told to
     * scroll to.
     */
    int scrollPosition;

    Button actionButton;
    Integer tempState;
    Integer themeMode;
    LinearLayout splitLayout;
    TextView splitTitleView;
    TextView splitNameView;
    /**
     * These three lists hold only downloaded versions, in the same order as the adapter's items;
     * the dialog's chosen index reads all three at once, so they must always grow together.
     */
    List<String> displayNames;
    List<String> versionCodes;
    List<String> versionNames;
    VersionListAdapter adapter;
    RecyclerView versionList;
    View rootView;

    /**
     * Parallel arrays over every merged entry, indexed like AllLangs: titles, versionNamesArray,
     * codes and kinds come from fields 1, 2, 0 and 3 of each semicolon-separated record.
     */
    String[] titles;
    String[] versionNamesArray;
    String[] codes;
    /**
     * Code of the primary version from the "versaob" preference, compared against each entry's
     * code to find selectedIndex and the row that gets the accent icon.
     */
    String savedVersion;
    String[] kinds;

    /**
     * One flag per merged entry: 1 when the version's file exists or the entry is at index 1, else
     * 0; only flagged entries reach the adapter and the dialog.
     */
    Integer[] downloadedFlags;

    boolean loaded;



    private ViewGroup container;
    /**
     * Preferences file "Options"; the split-related writes commit synchronously and are followed
     * by backupManager.dataChanged() so the backup service is told about them.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private Context context;
    private FirebaseAuth auth;
    /**
     * Static, so every instance of the fragment shares one list, and each onCreateView replaces
     * it.
     */
    private static List<BookItem> versions;

    String baseUrl = "http://static.versions-host.example/versions/";
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static VersionsFragment newInstance(int sectionNumber) {
        // onCreate reads back the section number stored in this arguments bundle, so the bundle
        // must be set before the fragment is attached.
        VersionsFragment fragment = new VersionsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor and then restores
     * the arguments bundle that newInstance set.
     */
    public VersionsFragment() {
    }

    int sectionNumber = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance or otherwise given an arguments bundle.
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        this.container = container;

        backupManager = new BackupManager(context);

        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Theme mode 1 makes the code below tint icons white; any other value leaves their colors
        // as drawn.
        themeMode = prefs.getInt("modo", 0);

        splitEnabled = prefs.getBoolean("split", false);

        // Falls back to the version code in the string resource when no primary version has been
        // stored.
        savedVersion = (prefs.getString("versaob",getString(R.string.versaob)));

        tempState = 0;

        clickedPosition = 0;
        scrollPosition = 0;
        loaded = false;
        // Store this activity in the list of activities
        int act_sizet = prefs.getInt("tfragment_size", 0);
        // Entries are appended under keys tfragment_0, tfragment_1, and so on: with a stored size
        // of 2 this writes tfragment_2 and sets the size to 3, so each view creation adds one more
        // record.
        prefsEditor.putString("tfragment_" + act_sizet, this.getClass()
                .getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", act_sizet + 1);
        prefsEditor.commit();

        rootView = inflater.inflate(R.layout.fragment_lang_new_2, container, false);


        auth = FirebaseAuth.getInstance();

        // Each bundled entry is read below as code;title;name;kind and must have at least four
        // fields, or the parsing loop throws ArrayIndexOutOfBoundsException.
        List<String> all_langs = new ArrayList<String>(
                Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));

        File sdCardPath = Environment.getExternalStorageDirectory();
        File versionFile;
        File[] listOfFilesSq;
        File versionsPath = new File(sdCardPath, "/" + getActivity().getPackageName() + "/versions/");
        boolean tainserido = false;
        // listFiles() returns null when the folder is missing or unreadable, and the null check
        // below treats that as no extra versions.
        listOfFilesSq = versionsPath.listFiles();
        // add the Sqlite versions found in the versions folder
        if (listOfFilesSq != null) {
            for (int i = 0; i < listOfFilesSq.length; i++) {
                File file = listOfFilesSq[i];
                // names shorter than the "sqlite_" prefix and a four-character extension cannot be Sqlite versions
                if (file.getName().length() < 11) {
                    continue;
                }
                Log.v("Sqlite", file.getName().substring(0, 7));
                if (file.getName().substring(0, 7).contentEquals("sqlite_")) {
                    Log.v("Sqlite", "Entrei para atualizar Sqlite");
                    // The Sqlite header record is added once, before the first sqlite_ file, so
                    // the group appears only when at least one such file exists.
                    if (tainserido == false) {
                        all_langs.add("0;Sqlite;0;Sqlite");
                        tainserido = true;
                    }
                    // For a file named sqlite_abc.db3 this adds "sqlite_abc;Bíblia Sqlite:
                    // abc;sqlite_abc;Sqlite", treating the last four characters as the extension;
                    // entries follow listFiles() order, which File does not guarantee.
                    all_langs.add(file.getName()
                            .substring(0, file.getName().length() - 4)
                            + ";"
                            + "Bíblia Sqlite: " +
                            file.getName().substring(7, file.getName().length() - 4)
                            + ";"
                            + file.getName().substring(0, file.getName().length() - 4)
                            + ";"
                            + "Sqlite" );
                }
            }
        }

        String[] AllLangs = new String[all_langs.size()];
        all_langs.toArray(AllLangs);

        // Size of the merged table: bundled entries, plus, when Sqlite files exist, one header and
        // one record per file.
        count = AllLangs.length;

        titles = new String[count];
        codes = new String[count];

        downloadedFlags = new Integer[count];

        versionNamesArray = new String[count];
        kinds = new String[count];

        String[] Langs;

        Langs = ("portuguese;Portuguese;AA").split(";");


        for (int i = 0; i < count; i++) {
            String[] item = AllLangs[i].split(";");

            titles[i] = item[1];
            codes[i] = item[0];
            versionNamesArray[i] = item[2];
            kinds[i] = item[3];

            // When several entries share the saved code, the last one wins because the index is
            // overwritten.
            if (codes[i].contentEquals(savedVersion)) {
                selectedIndex = i;
                savedIndex = i;
            }
            // a version counts as downloaded when its file exists
            versionFile = new File(sdCardPath,"/" + getActivity().getPackageName() + "/versions/" + codes[i] + ".jpg");
            // Index 1 counts as downloaded whether or not its file exists. Version files carry a
            // .jpg suffix, but loadSplitVersion reads them as gzip data.
            if (versionFile.exists() || (i == 1)) {
                downloadedFlags[i] = 1;
            } else {
                downloadedFlags[i] = 0;
            }
        }

        versionList = (RecyclerView) rootView.findViewById(R.id.myList);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        versionList.setHasFixedSize(true);

        versionList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // create an Object for Adapter
        versions = new ArrayList<>();
        displayNames = new ArrayList<>();
        versionCodes = new ArrayList<>();
        versionNames = new ArrayList<>();



        for (int i = 0; i < titles.length; i++) {
            BookItem version = new BookItem();
            version.name = titles[i];
            version.shortName = codes[i];
            version.abbreviation = versionNamesArray[i];
            version.imageName = kinds[i];
            // language holds the entry's index in the merged table as text.
            version.language = String.valueOf(i);
            Drawable icon;
            // Entries not yet downloaded, other than kjv_apocrypha, get the cloud icon, and every
            // other entry gets the save icon.
            if((downloadedFlags[i] != 1)&&(!"kjv_apocrypha".contentEquals(codes[i]))) {
                icon = VectorDrawableCompat.create(getResources(),
                        R.drawable.ic_cloud_download_black_24dp, getContext().getTheme());
                if (themeMode == 1) {
                    icon.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white),
                            PorterDuff.Mode.SRC_ATOP);
                }

                // The saved primary version replaces the icon with an accent-tinted save icon, and
                // the layout manager is told to scroll to index i of the merged table.
                if (codes[i].contentEquals(savedVersion)){
                    icon = VectorDrawableCompat.create(getResources(),
                            R.drawable.ic_save_black_24dp, getContext().getTheme());
                    icon.setColorFilter(BookUtils.getAttrColor(context, com.nornera.android.R.attr.colorAccent),
                            PorterDuff.Mode.SRC_ATOP);
                    mLayoutManager.scrollToPositionWithOffset(i,0);
                    scrollPosition = i;
                }
            } else {
                icon = VectorDrawableCompat.create(getResources(),
                        R.drawable.ic_save_black_24dp, getContext().getTheme());

                if (themeMode == 1) {
                    icon.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(),
                            R.color.white), PorterDuff.Mode.SRC_ATOP);
                }

                // Same override as in the branch above: the saved version always ends with the
                // accent-tinted save icon, whatever its download state.
                if (codes[i].contentEquals(savedVersion)){
                    icon = VectorDrawableCompat.create(getResources(),
                            R.drawable.ic_save_black_24dp, getContext().getTheme());
                    icon.setColorFilter(BookUtils.getAttrColor(context, com.nornera.android.R.attr.colorAccent),
                            PorterDuff.Mode.SRC_ATOP);
                    mLayoutManager.scrollToPositionWithOffset(i,0);
                    scrollPosition = i;
                }
            }
            version.icon = icon;
            // The person icon depends only on whether a Firebase user is signed in, so every row
            // in one pass gets the same icon.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            Drawable personIcon = VectorDrawableCompat.create(getResources(),
                    R.drawable.ic_person_outline_black_24dp, getContext().getTheme());
            if (user != null) {
                Log.v("Versoes", "user: Entrei: " + user);
                personIcon = VectorDrawableCompat.create(getResources(),
                        R.drawable.ic_person_black_24dp, getContext().getTheme());
            }
            if (themeMode == 1) {
                personIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(),
                        R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            version.iconSelected = personIcon;
            version.position = 4;


            // Only downloaded entries are added, and these four adds keep versions and the three
            // lists aligned index for index.
            if(downloadedFlags[i] == 1) {
                versions.add(version);
                displayNames.add(titles[i] + " - " + versionNamesArray[i]);
                versionCodes.add(codes[i]);
                versionNames.add(versionNamesArray[i]);
            }
        }

        versionList.setLayoutManager(mLayoutManager);


        // specify an adapter
        adapter = new VersionListAdapter(versions, context, new VersionListAdapter.VersionClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Stored before the permission check so onRequestPermissionsResult can find
                    // this row again after the user answers.
                    clickedPosition = position;
                    // Check if storage permission has been granted
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Permission has not yet been granted.
                        // Trigger the request for the required permission to read
                        // File Storage.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkStoragePermission();
                        }
                    }
                } catch (Exception e) {
                    Log.v("Cliquei: ", e.getLocalizedMessage());
                }

            }
        });

        try {
            versionList.setAdapter(adapter);
        } catch (Exception e) {
            //
        }

        splitLayout = (LinearLayout) rootView.findViewById(R.id.selecionaversoes);
        splitTitleView = (TextView) rootView.findViewById(R.id.selecionaversoes1);
        splitNameView = (TextView) rootView.findViewById(R.id.selecionaversoes2);


        // The first label uses selectedIndex, so with no matching saved version it reads "Version
        // 1 - " followed by the first entry's name.
        splitTitleView.setText(getString(R.string.version)
                +" 1 - " + versionNamesArray[selectedIndex]);
        // The second label shows the stored split version name, or "---" before any split version
        // has been loaded.
        splitNameView.setText(getString(R.string.version)
                +" 2 - "+ prefs.getString("versaosplitNAME", "---"));


        LinearLayout myperformclick = (LinearLayout) rootView.findViewById(R.id.linear2version);

        // Set Listeners for the split screen controls
        myperformclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVersionDialog();
            }
        });

        SwitchCompat split = (SwitchCompat) rootView.findViewById(R.id.switch1);

        // The switch is checked before its listener is attached, so restoring the saved state does
        // not open the dialog.
        if (splitEnabled) {
            splitLayout.setVisibility(View.VISIBLE);
            split.setChecked(true);
        }

        split.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only shows the controls and the dialog; "split" becomes
                // true only after loadSplitVersion copies a version, so cancelling the dialog
                // leaves the preference false.
                if (isChecked) {
                    splitLayout.setVisibility(View.VISIBLE);
                    showVersionDialog();
                } else {
                    splitLayout.setVisibility(View.GONE);
                    prefsEditor.putBoolean("split", false);
                    prefsEditor.commit();
                    backupManager.dataChanged();
                }
            }
        });


        return rootView;
    }

    public void showVersionDialog() {
        // Dialog items come from displayNames, so the dialog's index maps straight onto
        // versionCodes and versionNames.
        CharSequence[] cs = displayNames.toArray(new CharSequence[displayNames.size()]);


        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.lang_slide2_2versions_dialog));

        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("Plano: Cliquei em:", which + " " + versionCodes.get(which));

                // The index is shifted by one: the first item (which 0) becomes position 1, which
                // loadSplitVersion reads from the bundled asset instead of external storage.
                loadSplitVersion(which+1, versionCodes.get(which), versionNames.get(which));
            }
        });

        builder.show();
    }

    /**
     * Both paths request READ_EXTERNAL_STORAGE with request code 0, which
     * onRequestPermissionsResult answers by replaying the tapped row.
     */
    public void checkStoragePermission() {

        Log.i("Versoes", "STORAGE permission has NOT been granted. Requesting permission.");

        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i("Versoes", "Displaying Storage permission rationale to provide additional context.");
            // LENGTH_INDEFINITE keeps the rationale on screen until the user acts, and
            // Snackbar.make needs getView() to return the fragment's live view.
            Snackbar.make(getView(), R.string.permission_storage_vrationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        try {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    0);
                        } catch (Exception e) {
                            Log.i("Versoes", e.toString());
                        }
                        }
                    }).show();
        } else {
            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        }
    }

    /**
     * Decompresses the chosen version into the databases folder as the second
     * split screen database and reopens the main activity in split mode.
     */
    private void loadSplitVersion(int position, String vers, String versName) {
        try {
            InputStream copyFrom;

            // Position 1 means the first dialog item; its database comes from the app's bundled
            // asset named by R.string.db_name.
            if (position == 1) {
                String name = getString(R.string.db_name);
                copyFrom = getActivity().getAssets().open(name);
            }
            else {
                // Every other choice is read from "<external
                // storage>/<package>/versions/<code>.jpg", the same file whose presence set the
                // entry's downloaded flag.
                copyFrom = new FileInputStream(Environment.getExternalStorageDirectory().getPath() +
                        "/"+getActivity().getPackageName()+"/versions/"+ vers +".jpg");
            }
            // Both sources must be gzip data; any other stream makes GZIPInputStream throw, which
            // ends in the catch block below.
            GZIPInputStream gin = new GZIPInputStream(copyFrom);


            String outFile =  getActivity().getFilesDir().getPath();
            // The files directory's parent gives the app's data folder: for ".../app/files" this
            // yields ".../app/databases/".
            outFile = outFile.substring(0,outFile.lastIndexOf("/")) + "/databases/";
            File databasePath = new File(outFile);

            // The file name is fixed, so each load overwrites the previous split database.
            outFile+=  "second.split" ;
            OutputStream ostream = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];


            // Read from the gzip inputstream uncompress it and write it to the outputstream.
            int bytesRead;
            // read returns -1 at the end of the stream, which ends the loop; each pass copies at
            // most 1024 uncompressed bytes.
            while ((bytesRead = gin.read(buffer)) > 0) {
                ostream.write(buffer, 0, bytesRead);
            }

            ostream.flush();
            ostream.close();
            gin.close();

            databasePath.listFiles();

            // Preferences are written only after the copy completes, so a failed copy keeps the
            // previous split settings.
            prefsEditor.putString("versaosplitCOD", vers);
            prefsEditor.putString("versaosplitNAME", versName);

            prefsEditor.putBoolean("split", true);
            prefsEditor.commit();
            backupManager.dataChanged();

            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing main activity
            // instead of stacking a new one; the intent also passes classw = splitscreen.
            Intent mIntent = new Intent(getActivity(), YourAppMainActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("classw", "splitscreen");
            startActivity(mIntent);

        } catch (Exception e) {
            // The error snackbar needs the fragment's view and activity; if either is gone, that
            // second failure is dropped.
            try{
                Snackbar.make(getView(), getActivity().getString(R.string.errodown),
                        Snackbar.LENGTH_LONG).show();
            } catch (Exception t) {
                //
            }

        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i("Versoes", "Entrei no onRequestPermissionsResult. " + requestCode);
        // Request code 0 is the code checkStoragePermission uses for READ_EXTERNAL_STORAGE.
        if (requestCode == 0) {
            Log.i("Versoes", "Received response for Storage permission request.");

            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.i("Versoes", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(getView(), R.string.permision_available_vstorage,
                        Snackbar.LENGTH_SHORT)
                        .show();

                // repeat the click that asked for the permission
                versionList.findViewHolderForAdapterPosition(clickedPosition).itemView.performClick();

            } else {
                Log.i("Versoes", "Storage permission was NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .show();

            }

        } else if (requestCode == 1) {
            // Request code 1 is answered by clicking actionButton again; any exception from that
            // click is ignored.
            Log.i("Versoes", "Received response for FSTORAGE permissions request.");

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Snackbar.make(getView(), R.string.permision_available_fstorage,
                        Snackbar.LENGTH_SHORT)
                        .show();
                try {
                    actionButton.performClick();
                } catch (Exception e) {
                    //
                }
            } else {
                Log.i("Versoes", "Contacts permissions were NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else {
            // Other request codes go to the default Fragment handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
