/*
 * Lists the audio books of the current Bible version and lets the user download each book's
 * chapter MP3 files through the system DownloadManager. onCreateView reads the version and flags
 * from the "Options" preferences, counts the files already in the version's mp3 folder on external
 * storage to mark complete books, and builds the RecyclerView rows. A row tap either opens the
 * purchase screen (for an unpurchased "niv") or, once storage permission is available, queues
 * every missing chapter. A broadcast receiver registered in onCreateView and unregistered in
 * onDestroy then updates the tapped row. The tap handler and the receiver share the downloading,
 * currentIndex, bookCode, chapterCount and downloadId fields, and an options menu item deletes all
 * downloaded files and rebuilds the list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.LanguageListAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NivLiveDownloadFragment extends Fragment {
    /**
     * Version key read from the "versaob" preference; it selects the title array, the local mp3
     * folder and the remote path, and the value "niv" turns on the purchase check.
     */
    String version;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    RecyclerView recyclerView;
    LanguageListAdapter adapter;
    /**
     * Static, so every instance of this fragment shares one list; each onCreateView replaces it,
     * and the tap handler and receiver swap single rows in it by list position.
     */
    private static List<BookItem> downloadItems;
    /**
     * Chapter count of the book whose download was last started; the receiver loops over chapters
     * 1 to this value and divides by it for the percentage.
     */
    int chapterCount;
    /**
     * List position of the row being downloaded, so the receiver knows which row to replace.
     */
    int currentIndex;
    private DownloadManager downloadManager;
    /**
     * Id of the request most recently enqueued by a tap; each enqueue overwrites it, and the
     * receiver queries only this id.
     */
    private long downloadId;
    /**
     * Per book index, 1 when the number of local files starting with the book's code equals its
     * chapter count, otherwise 0.
     */
    Integer[] bookDownloaded;
    BroadcastReceiver downloadReceiver;
    /**
     * True from the moment a tap queues at least one chapter until the receiver sees a successful
     * or failed status for downloadId.
     */
    boolean downloading;
    /**
     * Read from the "compra_niv" preference; together with version "niv" it decides between the
     * purchase row and the book list.
     */
    boolean purchased;
    /**
     * Starts as the saved "livro" preference and is replaced by the tapped book's code; the
     * receiver builds the chapter file names from it.
     */
    String bookCode;
    String[] bookNames;
    String[] bookTitles;
    /**
     * Maps a list position to a book index; filled as the identity mapping, so position i is book
     * i.
     */
    Integer[] bookIndexes;
    int sortMode;
    /**
     * When 1, every row icon is tinted white.
     */
    int displayMode;
    View rootView;
    public NivLiveDownloadFragment(){
    }
    public static NivLiveDownloadFragment newInstance(int index) {
        NivLiveDownloadFragment fragment = null;
        fragment = new NivLiveDownloadFragment();
        new Bundle();

        return fragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the options menu of this fragment
        setHasOptionsMenu(true);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    // Inflate the view for the fragment based on the layout XML
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.lang_layout_3_audio, container, false);

        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // "01O" is used when no book has been saved yet.
        bookCode = prefs.getString("livro", "01O");
        version = prefs.getString("versaob",getString(R.string.versaob));
        // The length of this array sets the size of bookIndexes and bookDownloaded and the number
        // of book rows.
        bookNames = BookUtils.getBookNames(version, getActivity());
        bookIndexes = new Integer[bookNames.length];
        bookDownloaded = new Integer[bookNames.length];
        sortMode = prefs.getInt("sort", 0);
        displayMode = prefs.getInt("modo", 0);
        purchased = prefs.getBoolean("compra_niv", false);
        chapterCount = 0;
        currentIndex = 0;
        downloading = false;
        int tabcapo = prefs.getInt("tabcapo", 0);
        // These version keys, or any key containing "sqlite", get the Portuguese title array;
        // every other version gets the English one.
        if (version.contentEquals("portuguese") || version.contentEquals("nvipt") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite")) {
            bookTitles = getResources().getStringArray(R.array.ablivros_pt);
        } else {
            bookTitles = getResources().getStringArray(R.array.ablivros_en);
        }
        // Start with the identity order and with no book marked as downloaded; the scan below may
        // raise entries to 1.
        for(int i=0;i<bookNames.length;i++) {
            bookIndexes[i] = i;
            bookDownloaded[i] = 0;
        }
        File sdCard = Environment.getExternalStorageDirectory();
        String nomeVersao = version;
        // The directory is <external storage>/<package name>/<version>/mp3/, the same one the tap
        // handler writes <code>_<chapter>.mp3 files into.
        String savesubdirectory = "/" + getActivity().getPackageName() + "/" + nomeVersao + "/mp3/";
        File myDir = new File(sdCard, savesubdirectory);
        // listFiles returns null when the directory does not exist, in which case the scan is
        // skipped and every book keeps the download icon.
        File[] filesasfolders = myDir.listFiles();
        if(filesasfolders != null) {
            for (int i = 0; i < bookNames.length; i++) {
                String bCode = BookUtils.getBookCode(i);
                int chapterMax = BookUtils.getChapterCount(bCode);
                int fileCount = 0;
                for(int f=0;f<filesasfolders.length;f++) {
                    // The first three characters of each file name are compared with the book
                    // code, and a book counts as downloaded only on an exact match of the count:
                    // 50 matching files for a 50-chapter book sets 1, 49 leaves 0.
                    if (filesasfolders[f].getName().substring(0,3).contentEquals(bCode)) {
                        fileCount = fileCount + 1;
                    }
                }
                Log.v("Audios Total: ",String.valueOf(fileCount) + " - Deveria: " + chapterMax);
                if(fileCount == chapterMax) {
                    bookDownloaded[i] = 1;
                }
            }
        }
        // Each entry of pref_lang_new is split on ";", with the first field a version key and the
        // second the text shown after the audio title; with no match the title keeps its layout
        // text.
        List<String> idiomalista = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));
        String[] idiomas = new String[idiomalista.size()];
        idiomalista.toArray(idiomas);
        TextView titleaudio = (TextView) rootView.findViewById(R.id.title_audio);
        for (int b = 0; b < idiomas.length; b++) {
            String[] separated = idiomas[b].split(";");
            if(separated[0].contentEquals(version)) {
                titleaudio.setText(getString(R.string.titleaudio) + ": " + separated[1]);
            }
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.myList);
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // 1 = vertical orientation
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Position of the saved book, mapped through bookIndexes when sortMode is 1.
        int current = BookUtils.getBookIndex(bookCode);
        if(sortMode == 1) {
            List<Integer> ints = Arrays.asList(bookIndexes);
            current = ints.indexOf(current);
        }
        Log.v("Array :", " " + current);
        // The list always opens scrolled to the first row.
        mLayoutManager.scrollToPositionWithOffset(0,0);
        recyclerView.setLayoutManager(mLayoutManager);
        downloadItems = new ArrayList<>();
        // Unpurchased "niv" shows one fixed row in place of the books; a tap on it opens the
        // purchase screen.
        if(purchased == false && version.contentEquals("niv")) {
            BookItem livro = new BookItem();
            livro.name = getString(R.string.niv_download);
            livro.testament = 1;
            livro.chapterCount = 4;
            livro.position = 4;
            downloadItems.add(livro);
        } else {
            for (int i = 0; i < bookNames.length; i++) {
                BookItem livro = new BookItem();
                livro.name = bookNames[i];
                // testament is i + 20 here, 21 on rows replaced after a tap, and 1 on the purchase
                // row.
                livro.testament = (byte) (i + 20);
                // The cloud icon marks a book still to download and the save icon a complete one;
                // SRC_ATOP applies the white tint only where the icon has opaque pixels.
                Drawable icone = VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getActivity().getTheme());
                if (bookDownloaded[i] == 1) {
                    icone = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());
                }

                if (displayMode == 1) {
                    icone.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                livro.icon = icone;
                livro.position = 4;
                downloadItems.add(livro);
            }
        }
        // The click position indexes bookIndexes, bookNames and downloadItems, which all follow
        // the same order.
        adapter = new LanguageListAdapter(downloadItems, new LanguageListAdapter.LanguageClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if(purchased == false && version.contentEquals("niv")){
                    // CLEAR_TOP brings an existing main activity forward and clears the activities
                    // above it; the "classw" extra carries the "nivlivebuy" value to that
                    // activity.
                    Intent buyintent = new Intent(getActivity(), YourAppMainActivity.class);
                    buyintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    buyintent.putExtra("classw","nivlivebuy");
                    startActivity(buyintent);
                }else{
                    // Check if the  permission has been granted
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // STORAGE permission has not been granted.
                        requestStoragePermission();

                    } else {
                        // STORAGE permission has been granted, download the missing chapters
                        Log.i("NivLiveListDownload",
                                "STORAGE permission has already been granted. Displaying Storage preview.");
                        // Reached when permission is granted or the device is below API 23, where
                        // storage permission comes with installation; any exception during
                        // queueing is swallowed and the row stays as it was.
                        try {
                            // Only one book downloads at a time. The flag is set once chapters are
                            // queued and cleared only when the receiver sees STATUS_SUCCESSFUL or
                            // STATUS_FAILED, so taps in between just show the snackbar.
                            if(!downloading){
                                // Row position goes to a book index and then to its code, which
                                // also becomes the bookCode the receiver uses.
                                String cd =  BookUtils.getBookCode(bookIndexes[position]);
                                bookCode = cd;
                                chapterCount = BookUtils.getChapterCount(cd);
                                Log.v("Toquei","Toquei Livro: " + position + " - " + chapterCount);
                                downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                int baixacount = 0;
                                // Chapters run from 1 to chapterCount inclusive and existing files
                                // are skipped, so a partial book fetches only its gaps: a
                                // 3-chapter book with _2 present queues _1 and _3 and baixacount
                                // becomes 2.
                                for (int i = 1; i <= chapterCount; i++) {
                                    File sdCard = Environment.getExternalStorageDirectory();
                                    String savesubdirectory = "/" + getActivity().getPackageName() + "/" +
                                            version + "/mp3/";
                                    File myDir = new File(sdCard, savesubdirectory);
                                    File file = new File(myDir, cd + "_" + i + ".mp3");
                                    boolean exists = file.exists();
                                    if (!exists) {
                                        baixacount = baixacount + 1;
                                        // The remote file name matches the local one, so a
                                        // finished file is found by the next folder scan.
                                        String lnk = "http://static.audio-files.example/audio/"+ version+"/16/" + cd + "_" + i + ".mp3";
                                        Log.v("Vou baixar: ",cd + "_" + i + ".mp3");
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(lnk));
                                        // Writes straight to the file whose existence was just
                                        // checked.
                                        request.setDestinationUri(Uri.fromFile(file));
                                        // The title shown in the system download notification is
                                        // the book name followed by the chapter number.
                                        request.setTitle(bookNames[position] + " " + i);

                                        downloadId = downloadManager.enqueue(request);
                                    }
                                }
                                // When every chapter already exists nothing is queued, the row
                                // stays unchanged and downloading stays false.
                                if(baixacount > 0) {
                                    currentIndex = position;
                                    BookItem livro = new BookItem();
                                    livro.name = bookNames[position];
                                    livro.testament = 21;
                                    Drawable icone = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());
                                    if (displayMode == 1) {
                                        icone.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                    }
                                    livro.icon = icone;
                                    livro.chapterCount = 4;
                                    livro.position = 0;
                                    livro.verseCount = 0;
                                    // The row gets the save icon with position 0 and verseCount 0;
                                    // the receiver later writes the percentage into verseCount.
                                    downloadItems.set(position, livro);
                                    adapter.notifyDataSetChanged();
                                    downloading = true;
                                }
                            }else{
                                // 0 = long duration
                                Snackbar.make(v, getString(R.string.nivaudioclick), Snackbar.LENGTH_LONG)
                                        .show();
                            }
                        }catch (Exception e){}
                    }
                }

            }
        });

        // Exceptions from attaching the adapter are ignored.
        try {
            recyclerView.setAdapter(adapter);
        } catch(Exception e) {
        }
        // Runs for every ACTION_DOWNLOAD_COMPLETE broadcast and checks only the status of
        // downloadId, so the row's final state follows the last chapter queued.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                        intent.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        // Status of the last enqueued download
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor c = downloadManager.query(query);
                        // moveToFirst is false when the DownloadManager has no record of the id,
                        // and then no row changes.
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
                                // Progress counts the chapter files now on disk for bookCode.
                                int done = 0;
                                // Calculate the downloadable percentage from here
                                for (int i = 1; i <= chapterCount; i++) {
                                    File sdCard = Environment.getExternalStorageDirectory();
                                    String savesubdirectory = "/" + getActivity().getPackageName() + "/" +
                                            version + "/mp3/";
                                    File myDir = new File(sdCard, savesubdirectory);
                                    File file = new File(myDir, bookCode + "_" + i + ".mp3");
                                    if (file.exists()) {
                                        done = done + 1;
                                    }
                                }
                                // Integer division: 7 of 22 chapters gives 700 / 22 = 31.
                                int percent = done * 100 / chapterCount;
                                Log.v("mp3: ", percent + "");
                                BookItem livro = new BookItem();
                                livro.name = bookNames[currentIndex];
                                livro.testament = 21;
                                Drawable icone = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());
                                if (displayMode == 1) {
                                    icone.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                livro.icon = icone;
                                livro.chapterCount = 4;
                                livro.position = 0;
                                livro.verseCount = percent;
                                downloadItems.set(currentIndex,livro);
                                adapter.notifyDataSetChanged();
                            }
                            // On success the row goes back to the saved icon (on failure the download
                            // icon) with chapterCount 0 and position 4. Clearing downloading lets
                            // the next book be tapped.
                            if(DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex) || DownloadManager.STATUS_FAILED == c.getInt(columnIndex)){
                                BookItem livro = new BookItem();
                                livro.name = bookNames[currentIndex];
                                livro.testament = 21;
                                // Failure restores the cloud icon so the book can be tapped again;
                                // success shows the save icon.
                                Drawable icone = VectorDrawableCompat.create(getResources(), DownloadManager.STATUS_FAILED == c.getInt(columnIndex) ? R.drawable.ic_cloud_download_black_24dp : R.drawable.ic_save_black_24dp, getActivity().getTheme());
                                if (displayMode == 1) {
                                    icone.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                livro.icon = icone;
                                livro.chapterCount = 0;
                                livro.position = 4;
                                downloadItems.set(currentIndex,livro);
                                adapter.notifyDataSetChanged();
                                downloading = false;
                            }
                        }
                        c.close();
                    }
                } catch (Exception e) {
                }
            }
        };
        //Register receiver for completed downloads
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The receiver stays registered with the activity until onDestroy, so rows keep updating
        // while this fragment exists.
        return rootView;
    }
    /**
     * Asks for READ_EXTERNAL_STORAGE with request code 0, which onRequestPermissionsResult
     * matches; calling the fragment's requestPermissions routes the answer to this fragment. When
     * a rationale is due, an indefinite snackbar asks first and its button makes the request.
     */
    @TargetApi(23)
    private void requestStoragePermission() {
        Log.i("NivLiveListDownload", "STORAGE permission has NOT been granted. Requesting permission.");
        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // For example if the user has previously denied the permission.

        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i("NivLiveListDownload", "Displaying Storage permission rationale to provide additional context.");
            // -2 = indefinite duration
            Snackbar.make(recyclerView, R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @TargetApi(23)
                        @Override
                        public void onClick(View v) {
                            try {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            }catch (Exception e){
                            }
                        }

                    })

                    .show();

        } else {

            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("NivLiveListDownload", "Entrei no onRequestPermissionsResult. " + requestCode);
        // Either outcome only shows a snackbar; no download starts, so the user has to tap the row
        // again.
        if (requestCode == 0) {
            // Request for permission.
            Log.i("NivLiveListDownload", "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Storage permission has been granted
                Log.i("NivLiveListDownload", "Storage permission has now been granted. Showing preview.");
                // -1 = short duration
                Snackbar.make(recyclerView, R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT).show();
            } else {
                Log.i("NivLiveListDownload", "Storage permission was NOT granted.");
                Snackbar.make(recyclerView, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();

            }
        } else {
            // Any other request code goes to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onCreateView; any exception from unregistering is
            // swallowed.
            getActivity().unregisterReceiver(downloadReceiver);
        } catch(Exception e) {
        }
    }
    /**
     * Opens the system screen that lists downloads.
     */
    public void showDownload(View view) {
        Intent i = new Intent();
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(i);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu_nivdownload items; erasehistory is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_nivdownload, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Deletes every entry in the current version's mp3 folder, then detaches and
            // re-attaches the fragment so onCreateView rescans the folder and rebuilds the rows;
            // with no folder nothing is deleted or refreshed.
            case R.id.erasehistory:
                File sdCard = Environment.getExternalStorageDirectory();
                String nomeVersao = version;
                String savesubdirectory = "/" + getActivity().getPackageName() + "/" + nomeVersao + "/mp3/";
                File myDir = new File(sdCard, savesubdirectory);
                File[] filesasfolders = myDir.listFiles();
                if(filesasfolders != null) {
                    for (int i = 0; i < filesasfolders.length; i++) {
                        filesasfolders[i].delete();
                    }
                    // Detach and re-attach this fragment to refresh its list
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                }
                // Returning true marks the item as handled so it is not passed on.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
