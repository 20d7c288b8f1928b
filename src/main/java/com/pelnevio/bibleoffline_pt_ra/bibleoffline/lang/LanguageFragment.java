/*
 * Lists the Bible versions a user can pick and turns a pick into an installed database. The list
 * is built from a string-array resource plus any "sqlite_" files found in the app's versions
 * folder on external storage. A row click checks sign-in for two gated codes, then storage
 * permission, then chooses between unpacking the bundled asset, unpacking an already saved file,
 * or downloading it with VersionDownloadTask. Every install path gunzips its source into the app's
 * databases folder, stores the code under the "versaob" preference, notifies BackupManager and
 * opens YourAppMainActivity. The fields selectedVersion, selectedTitle and selectedPosition carry
 * the choice from the click through the permission callback and the background download to the
 * install step, so they must be set before any of those run.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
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
import android.view.WindowManager;
import android.widget.Button;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.VersionListAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginLangActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExplorerFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Keeps the version table as three parallel arrays indexed by list position, so versionCodes[i],
 * versionTitles[i] and downloadedFlags[i] always describe the same row that the adapter shows at
 * position i.
 */
public class LanguageFragment extends Fragment {

    /** Current context */
    private Context appContext;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Code of the currently installed version, read from the "versaob" preference; the row whose
     * code equals it gets the amber done icon and is scrolled into view.
     */
    String savedVersion;
    /**
     * Version chosen by the last row click or file listener; installVersion, downloadVersion, the
     * permission callback and the download task all read this field instead of taking the code as
     * a parameter.
     */
    String selectedVersion;
    /**
     * Title of the clicked row, shown under the progress message while its file downloads.
     */
    String selectedTitle;

    int languageCount;
    String[] versionCodes;
    String[] versionTitles;
    /**
     * 1 when a file named after the row's code plus ".jpg" exists in the versions folder,
     * otherwise 0; installDownloadedVersion stores this value in preferences under the version
     * code.
     */
    Integer[] downloadedFlags;
    /**
     * Row of the saved version after onCreateView, then the clicked row; if no code matches
     * savedVersion it keeps its earlier value, 0 on a fresh instance.
     */
    int selectedPosition;
    int savedPosition;
    /**
     * Byte count of the downloaded file as read back from storage; written on the download task's
     * worker thread and compared with remoteFileSize in finishDownload.
     */
    int localFileSize;
    /**
     * Content length reported by the server for the current download; a download is installed only
     * when it equals localFileSize.
     */
    int remoteFileSize;
    Button fileButton;
    Boolean adsPurchased;
    Integer lastStatus;
    /**
     * Static, so every instance shares it; onCreateView replaces it with a new list each time the
     * view is built.
     */
    private static List<BookItem> languageItems;
    /**
     * Parent passed to onCreateView; the import listener uses its id as the target when it swaps
     * in FileExplorerFragment.
     */
    private ViewGroup container;
    private BackupManager backupManager;
    private AdView adView;
    private FirebaseAuth auth;

    final String logTag = "maintag";

    /**
     * Base download address; downloadVersion may replace it from remote config and then appends
     * the version code and ".jpg".
     */
    String hostUrl = "https://static.versions-host.example/versions/";

    VersionListAdapter adapter;
    View rootView;

    public LanguageFragment() {
    }

    /**
     * Enables the options menu for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, so the import button would
        // not get its click listener.
        setHasOptionsMenu(true);
    }

    /**
     * Opens the file explorer only when external storage can be read; below Android 6.0
     * permissions are granted at install time, so the runtime check is skipped there.
     */
    private View.OnClickListener importClickListener =
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Check if the storage permission has been granted
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // Adding to the back stack lets Back return to this list, and
                        // commitAllowingStateLoss lets the swap go through even after the activity
                        // has saved its state.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(),new FileExplorerFragment()).addToBackStack(null).commitAllowingStateLoss();
                    } else {
                        // Permission is missing and must be requested.
                        requestFileStoragePermission();
                    }
                }
            };

    /** Installs the imported Sqlite version whose position in the versions folder matches the clicked view id. */
    private View.OnClickListener sqliteClickListener =
            new View.OnClickListener() {
                // The directory is listed on every click, so the index match below relies on
                // listFiles returning the same order as when the view ids were assigned.
                public void onClick(View v) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File[] files = new File(sdCard, "/" + getActivity().getPackageName() + "/versions/").listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            // names shorter than the "sqlite_" prefix and a four-character extension cannot be Sqlite versions
                            if (file.getName().length() < 11) {
                                continue;
                            }
                            Log.v("Sqlite", file.getName().substring(0, file.getName().length() - 4));
                            Log.v("Sqlite id", String.valueOf(v.getId()));
                            Log.v("Sqlite i", String.valueOf(i));
                            // A file is installed only when it carries the "sqlite_" prefix and
                            // the clicked view's id equals its index in the listing, so ids must
                            // be given in listing order.
                            if (file.getName().substring(0, 7).contentEquals("sqlite_") && v.getId() == i) {
                                // Drops the last four characters as the extension; for example
                                // "sqlite_mine.db3" becomes the code "sqlite_mine", which
                                // installVersion(0) then reads back as "sqlite_mine.jpg".
                                selectedVersion = file.getName().substring(0, file.getName().length() - 4);
                                installVersion(0);
                            }
                        }
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity doubles as the context for dialogs and file paths, so it is only valid
        // while the fragment is attached.
        appContext = getActivity();
        this.container = container;
        backupManager = new BackupManager(appContext);
        prefs = getActivity().getSharedPreferences(
                "Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Falls back to the R.string.versaob code, the version bundled in the assets, when nothing
        // has been saved yet.
        savedVersion = prefs.getString("versaob",getString(R.string.versaob));
        lastStatus = 0;
        adsPurchased = prefs.getBoolean("compra_noads",false);
        // Appends this class name to a counted list in preferences; with "tfragment_size" at 3, it
        // writes "tfragment_3" = "LanguageFragment" and sets the size to 4.
        int fragments = prefs.getInt("tfragment_size",0);
        prefsEditor.putString("tfragment_" + fragments,getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size",fragments+1);
        prefsEditor.commit();
        Log.v("Versoes", "Propaganda: " + adsPurchased.toString());
        // The ad layout must contain R.id.adView, because an ad is requested from it at the end of
        // this method whenever "compra_noads" is false.
        if(!adsPurchased) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(
                    R.layout.pref_lang_main_recycler, container, false);
        }
        else {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(
                    R.layout.pref_lang_main_recycler_noads, container, false);
        }
        auth = FirebaseAuth.getInstance();

        // Each resource entry has the form "code;title;..." split on semicolons; only the first
        // two fields are read when the arrays are filled below.
        List<String> languageItemsAux = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pref_lang)));

        // Look and add the version in the Lang main list.
        File sdCard = Environment.getExternalStorageDirectory();
        File directory = new File(sdCard, "/" + getActivity().getPackageName() + "/versions/");
        File[] files = directory.listFiles();

        if(files != null) {
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                // names shorter than the "sqlite_" prefix and a four-character extension cannot be Sqlite versions
                if (file.getName().length() < 11) {
                    continue;
                }
                Log.v("Sqlite", file.getName().substring(0,7));
                if (file.getName().substring(0,7).contentEquals("sqlite_")){
                    Log.v("Sqlite", "Entrei para atualizar Sqlite");
                    // Builds an entry in the same format as the resource array; "sqlite_mine.db3"
                    // becomes "sqlite_mine;Bíblia Sqlite: mine;0", with the title taken from
                    // characters 7 up to the extension.
                    languageItemsAux.add(file.getName().substring(0,file.getName().length()-4) + ";Bíblia Sqlite: " + file.getName().substring(7,file.getName().length()-4) +";0");
                }
            }
        }

        String[] languageEntries = new String[languageItemsAux.size()];
        languageItemsAux.toArray(languageEntries);
        // Resource entries come first and imported files after them, so the row count is the array
        // size plus the number of matching files.
        languageCount = languageEntries.length;

        // Convert language items to arrays
        versionTitles = new String[languageCount];
        versionCodes = new String[languageCount];
        downloadedFlags = new Integer[languageCount];
        final String[] defaultVersion = {"portuguese","Portuguese","0"};
        int i=0;
        for(String item:languageEntries){
            Log.v("Linguas",item);
            String[] itemArray = item.split(";");
            Log.v("Linguas",itemArray[0]);
            versionTitles[i] = itemArray[1];
            versionCodes[i] = itemArray[0];
            // Records where the installed version sits, so the list can mark that row later and
            // later clicks can compare against it.
            if (versionCodes[i].contentEquals(savedVersion)){
                selectedPosition = i;
                savedPosition = selectedPosition;
            }
            // A version counts as downloaded only if its ".jpg" file is in the versions folder;
            // assets and imported names without that file count as not downloaded.
            File versionFile = new File(sdCard,"/" + getActivity().getPackageName() + "/versions/" + versionCodes[i] + ".jpg");
            if (versionFile.exists()){
                downloadedFlags[i] = 1;
            }
            else{
                downloadedFlags[i] = 0;
            }
            i++;
        }

        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.myList);
        list.setHasFixedSize(true);
        list.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        languageItems = new ArrayList<>();

        for (i = 0; i < versionTitles.length; i++) {
            BookItem bookItem = new BookItem();
            bookItem.name = versionTitles[i];
            bookItem.shortName = versionCodes[i];
            // Rows with a saved file, and "kjv_apocrypha", get the save icon; all others get the
            // download icon. Either one is replaced by the amber done icon for the installed
            // version.
            if ((downloadedFlags[i] == 1) || ("kjv_apocrypha").contentEquals(versionCodes[i])){
                Drawable icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getContext().getTheme());
                if (versionCodes[i].contentEquals(savedVersion)) {
                    icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_done_black_24dp, getContext().getTheme());
                    icon.setColorFilter(android.support.v4.content.ContextCompat.getColor(appContext,R.color.material_bible_offline_amber), PorterDuff.Mode.SRC_ATOP);
                    // Moves the installed version to the top of the list once this layout manager
                    // is attached a few lines below.
                    llm.scrollToPositionWithOffset(i, 0);
                }
                bookItem.icon = icon;
            }
            else {
                Drawable icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getContext().getTheme());
                if (versionCodes[i].contentEquals(savedVersion)) {
                    icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_done_black_24dp, getContext().getTheme());
                    icon.setColorFilter(android.support.v4.content.ContextCompat.getColor(appContext,R.color.material_bible_offline_amber), PorterDuff.Mode.SRC_ATOP);
                    // Same marking as above for an installed version whose file is not in the
                    // folder, such as the bundled asset.
                    llm.scrollToPositionWithOffset(i, 0);
                }
                bookItem.icon = icon;
            }
            // The same person icon goes on every row: filled when a user is signed in, outlined
            // otherwise.
            UserInfo user = FirebaseAuth.getInstance().getCurrentUser();
            VectorDrawableCompat selectedIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_person_outline_black_24dp, getContext().getTheme());
            if (user != null){
                Log.v("Versoes","user: Entrei: " + user);
                selectedIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_person_black_24dp, getContext().getTheme());
            }
            bookItem.iconSelected = selectedIcon;

            languageItems.add(bookItem);
        }
        list.setLayoutManager(llm);

        // The click handler copies the row's code, title and position into the shared selection
        // fields before any permission request, because the permission callback resumes from those
        // fields.
        adapter = new VersionListAdapter(
                languageItems, appContext,
                new VersionListAdapter.VersionClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        try {
                            selectedVersion = versionCodes[position];
                            selectedTitle = versionTitles[position];
                            selectedPosition = position;
                            int fromAssets = 0;
                            // Only the bundled default version is unpacked from the assets; every
                            // other code needs a file in the versions folder.
                            if (selectedVersion.contentEquals(getString(R.string.versaob))){
                                fromAssets = 1;
                            }
                            UserInfo user = FirebaseAuth.getInstance().getCurrentUser();
                            // "nvipt" and "nvies" need a signed-in user; without one the login
                            // screen opens and nothing is installed.
                            if ((!selectedVersion.contentEquals("nvipt")
                                    && !selectedVersion.contentEquals("nvies"))
                                    || (user != null)) {
                                // Requests permission with code 0, so onRequestPermissionsResult
                                // repeats this same install-or-download decision once the user
                                // answers.
                                if (
                                        android.support.v4.app.ActivityCompat.checkSelfPermission (getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Permissions is not granted and must be requested.
                                    requestStoragePermission();
                                }
                                else {
                                    // Permission is already available, install or download the version
                                    File sdCard = Environment.getExternalStorageDirectory();
                                    String filePath = "/" + getActivity().getPackageName() + "/versions/";
                                    File file = new File(sdCard, filePath + selectedVersion + ".jpg");
                                    // For the default code fromAssets stays 1, so even an existing
                                    // file leads to installVersion(1), which reads the asset; only
                                    // other codes are read from their file.
                                    if (file.exists()) {
                                        installVersion(fromAssets);
                                    }
                                    else if (fromAssets == 1){
                                        installVersion(fromAssets);
                                    }
                                    else{
                                        // A missing file for a non-default code starts a network
                                        // download, which installs on its own when it finishes.
                                        downloadVersion();
                                    }
                                }
                            }
                            else{
                                Intent intent = new Intent(getActivity(), LoginLangActivity.class);
                                startActivity(intent);
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                });
        try {
            list.setAdapter(adapter);
        } catch (Exception e) {

        }


        // AdView exists only in the ad layout, so it is looked up and loaded only when no purchase
        // is stored; the lifecycle methods below check for null for the same reason.
        if(!adsPurchased) {
            // Look for your AdView in the inflated layout
            adView = (AdView) rootView.findViewById(R.id.adView);
            // Request an ad
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_lang, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        // The import entry uses a custom action view, so its click goes to the inner button and
        // not through onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.import_menu);
        Button fileButton = (Button)MenuItemCompat.getActionView(item).findViewById(R.id.import_mode);
        fileButton.setOnClickListener(importClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Deletes every file in the versions folder, downloaded and imported alike; nothing is
            // rebuilt when the folder cannot be listed.
            case R.id.erasehistory:
                File sdCard = Environment.getExternalStorageDirectory();
                File directory = new File(sdCard, "/" + getActivity().getPackageName() + "/versions/");
                File[] files = directory.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        files[i].delete();
                    }
                    // Detaching and reattaching runs onCreateView again, so the download flags,
                    // icons and imported rows are rebuilt against the emptied folder.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requests the {@link android.Manifest.permission#READ_EXTERNAL_STORAGE} permission.
     * If an additional rationale should be displayed, the user has to launch the request from
     * a SnackBar that includes additional information.
     */
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.
        Log.i("Versoes", "STORAGE permission has NOT been granted. Requesting permission.");
        // Request code 0 marks a version install; onRequestPermissionsResult uses it to resume
        // with selectedVersion.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i("Versoes", "Displaying Storage permission rationale to provide additional context.");
            // The Snackbar stays up until its action is pressed, and only that press sends the
            // permission request.
            Snackbar.make(getView(), R.string.permission_storage_vrationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Request the permission
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                0);
                    }
                    catch(Exception e){
                        Log.i("Versoes",e.toString());
                    }
                }
            })
                    .show();
        } else {
            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Requests the {@link android.Manifest.permission#READ_EXTERNAL_STORAGE} permission.
     * If an additional rationale should be displayed, the user has to launch the request from
     * a SnackBar that includes additional information.
     */
    private void requestFileStoragePermission() {
        // Permission has not been granted and must be requested.
        Log.i("Versoes", "STORAGE permission has NOT been granted. Requesting permission.");
        // Request code 1 marks an import; onRequestPermissionsResult uses it to retry the file
        // button.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i("Versoes", "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(getView(), R.string.permission_storage_frationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Request the permission
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        1);
                            }
                            catch(Exception e){

                            }
                        }
                    })
                    .show();
        } else {
            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i("Versoes","Entrei no onRequestPermissionsResult. " + requestCode);
        // Handles only codes 0 and 1 here and passes any other code to the superclass.
        if (requestCode == 0) {
            // Received permission result for storage permission.
            Log.i("Versoes", "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted, the version can be installed or downloaded
                Log.i("Versoes", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(getView(), R.string.permision_available_vstorage,
                        Snackbar.LENGTH_SHORT).show();
                // Repeats the row click's choice between asset, existing file and download, using
                // the selection stored before the request.
                int fromAssets = 0;
                if (selectedVersion.contentEquals(getString(R.string.versaob))){
                    fromAssets = 1;
                }
                File sdCard = Environment.getExternalStorageDirectory();
                String filePath = "/" + getActivity().getPackageName() + "/versions/";
                File file = new File(sdCard, filePath + selectedVersion + ".jpg");
                if (file.exists()) {
                    installVersion(fromAssets);
                }
                else if (fromAssets == 1){
                    installVersion(fromAssets);
                }
                else{
                    downloadVersion();
                }
            } else {
                Log.i("Versoes", "Storage permission was NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == 1){
            // Received permission result for file storage permission.
            Log.i("Versoes", "Received response for FSTORAGE permissions request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted, retry the import.
                Snackbar.make(getView(), R.string.permision_available_fstorage,
                        Snackbar.LENGTH_SHORT).show();
                // Reruns the import through fileButton's click handler; any exception thrown here
                // is swallowed, so nothing is shown if it fails.
                try {
                    fileButton.performClick();
                }
                catch(Exception e){

                }
            } else {
                Log.i("Versoes", "Contacts permissions were NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        }
        else {
            // Results for request codes other than 0 and 1 are left to the base Fragment.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Unpacks either the bundled asset (fromAssets == 1) or the saved ".jpg" file for
     * selectedVersion; both sources are gzip streams and are written over the database named by
     * R.string.db_name.
     */
    private void installVersion(int fromAssets){

        try {
            InputStream dbStream;
            if (fromAssets ==1) {
                // The asset has the same name as the target database and is gunzipped the same way
                // as a downloaded file.
                dbStream = appContext.getAssets().open(getResources().getString(R.string.db_name));}
            else{
                String filePath = Environment.getExternalStorageDirectory() + "/";
                dbStream = new FileInputStream(filePath + getActivity().getPackageName() + "/versions/" + selectedVersion + ".jpg");
            }

            // open the zip file stream
            InputStream theDecompressedStream = new GZIPInputStream(dbStream);

            // Path to the just created empty db
            String outFileName = appContext.getFilesDir().getPath();
            // Uses the parent of the files folder; for example "/data/data/pkg/files" gives
            // "/data/data/pkg/databases/", the folder where the app's databases are stored.
            String DB_PATH = outFileName.substring(0, outFileName.lastIndexOf("/")) + "/databases/";
            String DB_FULLPATH = DB_PATH + getResources().getString(R.string.db_name);
            // Open the empty db as the output stream
            OutputStream output = new FileOutputStream(DB_FULLPATH);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the decompressed
            // data.
            while ((length = theDecompressedStream.read(buffer))>0){
                output.write(buffer, 0, length);
            }

            // Close the streams
            output.flush();
            output.close();
            theDecompressedStream.close();
            dbStream.close();

            // Save version and preferences
            prefsEditor.putString("versaob", selectedVersion);
            // The commit is synchronous, so the new code is stored before the main activity starts
            // and reads it.
            prefsEditor.commit();
            // Tells the backup service that preferences changed, so the chosen version can be
            // restored.
            backupManager.dataChanged();
            Intent intent = new Intent(getActivity(), YourAppMainActivity.class);
            startActivityForResult(intent, 0);
        }
        catch (IOException e) {
            // On any read or write error the user sees the error dialog, the saved file for this
            // code is deleted, and a file install falls back to the default version.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(appContext);
            builder.setMessage(getString(R.string.errodown))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.close), new  DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
            String filePath = Environment.getExternalStorageDirectory() + "/" + getActivity().getPackageName() + "/versions/" + selectedVersion + ".jpg";
            boolean deleted = new File(filePath).delete();
            Log.d("ANDRO_ASYNC", "Lenght of file APAGADO: " + deleted);
            // The fallback call passes 1, so an error while unpacking the asset does not recurse
            // again.
            if (fromAssets != 1) {
                selectedVersion = getString(R.string.versaob);
                installVersion(1);
            }
        }
    }

    private void downloadVersion(){

        // Checks the network before contacting the server, so an offline device gets the dialog
        // below at once.
        if(isNetworkAvailable()) {
            // The download host can be overridden by remote config
            com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            // A non-empty "hostversion" value from remote config replaces the base address for
            // this and later downloads; an empty value keeps the current one.
            String versionUrl = firebaseConfig.getString("hostversion");
            if (!versionUrl.isEmpty()) {
                hostUrl = versionUrl;
            }

            // The file name is the version code plus ".jpg", the same name install and the folder
            // scan look for.
            String fileUrl = hostUrl + selectedVersion + ".jpg";
            new VersionDownloadTask().execute(fileUrl);
        }
        else{

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(appContext);
            builder.setMessage(getString(R.string.isdownload))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.close), new  DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Counts a network that is still connecting as available; returns false when there is no
     * active network at all.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Downloads one version file on a worker thread. doInBackground returns null on success or the
     * exception text on failure, and finishDownload installs only when that result is null and the
     * two sizes match.
     */
    class VersionDownloadTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private int progress = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the work starts; the horizontal style shows the 0 to
            // 100 values sent by publishProgress.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            // Keeps the screen on while the dialog is shown, so the device does not sleep during a
            // long download.
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.setMessage(getString(R.string.msgdown) + "\n" + selectedTitle);
            progress = 0;
            if (progressDialog != null)
                progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            // Any exception, from the URL to the file write, ends the work early and becomes the
            // String result, which sends finishDownload to its error branch.
            try {
                URL url = new URL(f_url[0]);
                //Open connection, to count size of file
                URLConnection conjexion = url.openConnection();
                conjexion.connect();
                // Obtain the size of the file
                int lengthOfFile = conjexion.getContentLength();
                // Stored for the size check in finishDownload; the server may report -1 when it
                // gives no length.
                remoteFileSize = lengthOfFile;
                Log.d("ANDRO_ASYNC", "Lenght of file Download: " + lengthOfFile);
                // input stream download file
                InputStream input = new BufferedInputStream(url.openStream());
                // Create the .jpg file for receiving the version
                File versionPath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getActivity().getPackageName() + "/versions" + "/");
                // Creates the versions folder on first use, because FileOutputStream needs the
                // parent folder to exist.
                versionPath.mkdirs();
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/" + getActivity().getPackageName() + "/versions" + "/" + selectedVersion + ".jpg");
                byte data[] = new byte[1024];
                long total = 0;
                // Progress is the percentage of bytes received so far; 512000 of 1024000 bytes
                // sends "50".
                while ((count = input.read(data)) != -1) {
                    //data recieved
                    total += count;
                    // Publish progress
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // write data to file
                    output.write(data, 0, count);
                }
                // Close the streams
                output.flush();
                output.close();
                input.close();
                // Test the size of local file
                InputStream localStream = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/" + getActivity().getPackageName() + "/versions" + "/" + selectedVersion + ".jpg");
                // Reads the written file back to get its byte count, which finishDownload compares
                // with the server's length.
                lengthOfFile = localStream.available();
                localFileSize = lengthOfFile;
                Log.d("ANDRO_ASYNC", "Lenght of file SDCard: " + localFileSize);
                localStream.close();
            } catch (Exception e) {
                // Returning the message and not null marks the download as failed.
                return e.toString();
            }

            return null;
        }

        @Override
        protected void onCancelled(String result) {
            // Runs on the UI thread after a cancelled run and only closes the dialog; the file is
            // not installed.
            cancelDownload(result);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread with doInBackground's result.
            finishDownload(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread for each value passed to publishProgress.
            updateProgress(values);
        }

        protected void updateProgress(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            try{
                // A value that cannot be parsed, or a dialog that is gone, is ignored and the bar
                // keeps its last value.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }
            catch(Exception e){}
        }

        protected void cancelDownload(String result) {
            Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + result);
            progressDialog.dismiss();
        }

        protected void finishDownload(String result) {
            try{
                progressDialog.dismiss();}
            catch(Exception e){

            }
            // Accepted only when no exception was returned and the bytes on disk equal the
            // server's length; otherwise the file is treated as broken.
            if (result == null && remoteFileSize == localFileSize) {
                installDownloadedVersion(0);
            }
            else {
                // Deletes the partial or broken file, so a later click downloads it again and does
                // not install it.
                if (selectedVersion != null) {
                    try {
                        String filePath = Environment.getExternalStorageDirectory() + "/" + getActivity().getPackageName() + "/versions/" + selectedVersion + ".jpg";
                        boolean deleted = new File(filePath).delete();
                        Log.d("ANDRO_ASYNC", "Lenght of file APAGADO: " + deleted);
                    }
                    catch(Exception e){}
                }
                try {
                    // Shows the error dialog only while the fragment is attached, because the task
                    // can finish after the user has left.
                    if (getActivity() != null) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.errodown))
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        android.support.v7.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (NullPointerException e) {
                    Log.d("Erros no download", "Erro " + e);
                }
            }
        }

        /**
         * Same unpacking as installVersion, but it also stores the row's download flag and catches
         * every exception type; the fallback to the default version happens only while the
         * activity is attached.
         */
        private void installDownloadedVersion(int fromAssets){
            try {
                InputStream dbStream;
                if (fromAssets == 1) {
                    dbStream = getActivity().getAssets().open(getResources().getString(R.string.db_name));
                }
                else{
                    String filePath = Environment.getExternalStorageDirectory() + "/";
                    dbStream = new FileInputStream(filePath + getActivity().getPackageName() + "/versions/" + selectedVersion + ".jpg");
                    }
                // open the zip file stream
                InputStream theDecompressedStream = new GZIPInputStream(dbStream);
                // Path to the just created empty db
                String outFileName = appContext.getFilesDir().getPath();
                String DB_PATH = outFileName.substring(0, outFileName.lastIndexOf("/")) + "/databases/";
                String DB_FULLPATH = DB_PATH + getResources().getString(R.string.db_name);
                // Open the empty db as the output stream
                OutputStream output = new FileOutputStream(DB_FULLPATH);

                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                while ((length = theDecompressedStream.read(buffer))>0){
                    output.write(buffer, 0, length);
                }

                // Close the streams
                output.flush();
                output.close();
                theDecompressedStream.close();

                // Save version and preferences
                prefsEditor.putString("versaob", selectedVersion);
                // Stores the flag captured when the list was built, under the version code as key.
                prefsEditor.putInt(selectedVersion, downloadedFlags[selectedPosition]);
                prefsEditor.commit();
                backupManager.dataChanged();
                Intent intent = new Intent(getActivity(), YourAppMainActivity.class);
                startActivityForResult(intent, 0);
            }
            catch (Exception e) {
                // Everything in the fallback needs the activity for paths and dialogs, so nothing
                // at all is done when it is gone.
                if (getActivity() != null) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(appContext);
                    builder.setMessage(getString(R.string.errodown))
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                    String filePath = Environment.getExternalStorageDirectory() + "/" + getActivity().getPackageName() + "/versions/" + selectedVersion + ".jpg";
                    boolean deleted = new File(filePath).delete();
                    Log.d("ANDRO_ASYNC", "Lenght of file APAGADO: " + deleted);
                    // Falls back to the bundled version only after a failed file install; the
                    // recursive call passes 1, so it does not fall back again.
                    if (fromAssets != 1) {
                        selectedVersion = getString(R.string.versaob);
                        installDownloadedVersion(1);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Pauses the ad only when one was loaded, which happens only in the ad layout.
        if(adView!=null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view with the fragment; it is null when ads were purchased.
        if(adView!=null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.v("Entrei ------------>","RESUME");
        super.onResume();
        // Resumes the ad after the base class, matching the pause done in onPause.
        if(adView!=null) {
            adView.resume();
        }
    }
}
