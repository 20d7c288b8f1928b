/*
 * Lists every book of the current Bible version with an icon showing whether all of its audio
 * chapters are already on external storage, and lets a tap queue the missing chapter files with
 * the system download manager. onCreate reads the shared preferences, counts the files in the
 * app's mp3 folder for each book code, builds the rows and adapter, then registers a receiver for
 * download-complete broadcasts. The click listener and the receiver share currentBook,
 * chapterCount, selectedBook, downloadId and isDownloading: a tap sets them, and the receiver
 * reads them to show progress and clear the flag. While isDownloading is set, further taps only
 * show a message. The options menu can delete the downloaded files and restart the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NivListAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NivLiveListDownload extends AppCompatActivity {
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Rebuilt in each onCreate; the click listener and the receiver replace single rows in it with
	 * set and then notify the adapter.
	 */
	private static List<BookItem> listItems;
	NivListAdapter adapter;
	private DownloadManager downloadManager;
	/**
	 * Overwritten by every enqueue in a tap, so after the loop it holds the last chapter request
	 * of the batch, and that is the only request the receiver queries.
	 */
	private long downloadId;
	BroadcastReceiver downloadReceiver;
	RecyclerView recyclerView;
	String bibleVersion, currentBook;
	String[] bookNames, bookTitles;
	/**
	 * bookOrder maps a list position to a book index; audioDownloaded is 1 for a book whose file
	 * count matches its chapter count, else 0.
	 */
	Integer[] bookOrder, audioDownloaded;
	private BackupManager backupManager;
	/**
	 * selectedBook is the list position of the row being downloaded, and chapterCount the chapter
	 * count of currentBook; both are set by a tap and read by the receiver.
	 */
	int themeMode, sortMode, chapterCount, selectedBook;
	/**
	 * Set only after a tap queues at least one file, and cleared when the tracked request succeeds
	 * or fails.
	 */
	boolean isDownloading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
		themeMode = prefs.getInt("modo", 0);
		// Theme is set before setContentView so the layout inflates with it; mode 0 keeps the
		// default theme.
		if(themeMode >= 1) {
			setTheme(BookUtils.getThemeResource(themeMode, true));
		}
		setContentView(R.layout.livrolistanofab);
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception ignored) {}
		setTitle(getString(R.string.nivtextmenu));
		currentBook = prefs.getString("livro", "01O");
		bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
		bookNames = BookUtils.getBookNames(bibleVersion,this);
        bookOrder = new Integer[bookNames.length];
		audioDownloaded = new Integer[bookNames.length];
		sortMode = prefs.getInt("sort", 0);
		chapterCount = 0;
		selectedBook = 0;
		isDownloading = false;

        prefs.getInt("tabcapo", 0);
		// These version names, or any name containing "sqlite", take titles from the Portuguese
		// array; every other version uses the English one.
		if (bibleVersion.contentEquals("portuguese") || bibleVersion.contentEquals("nvipt") || bibleVersion.contentEquals("kja") || bibleVersion.contentEquals("ptrecebida") || bibleVersion.contentEquals("ptantiga") || bibleVersion.contains("sqlite")) {
			bookTitles = getResources().getStringArray(R.array.ablivros_pt);
		} else {
			bookTitles = getResources().getStringArray(R.array.ablivros_en);
		}

        // Identity order: position c shows book c, and every book starts as not downloaded.
        for (int c=0; c < bookNames.length; c++) {
			bookOrder[c] = c;
			audioDownloaded[c] = 0;
		}
		List<String> myAdapterLista = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pref_lang)));

		// The same folder path is built again in the tap handler, the receiver and the erase menu
		// item, so all of them must agree on it.
		File sdcard = Environment.getExternalStorageDirectory();
		File audioDir = new File(sdcard, "/"+getPackageName()+"/niv/mp3/");
		File[] list = audioDir.listFiles();
		int totais, deveria;
		// listFiles returns null when the folder does not exist or cannot be read; then every book
		// keeps the download icon.
		if (list != null) {
			for (int p = 0; p < bookNames.length; p++) {
				String livro = BookUtils.getBookCode(p);
				deveria = BookUtils.getChapterCount(livro);
				totais = 0;
				// Counts files whose first three characters equal the book code. For a book with 3
				// chapters, files named code_1.mp3 to code_3.mp3 give totais 3 == deveria and mark
				// it; one missing or extra matching file leaves it unmarked.
				for (int i = 0; i < list.length; i++) {
					if (list[i].getName().substring(0, 3).contentEquals(livro)) {
						totais++;
					}
				}
				Log.v("Audios Total: ", String.valueOf(totais) + " - Deveria: " + deveria);
				if (totais == deveria) {
					audioDownloaded[p] = 1;
				}
			}
		}

		recyclerView = (RecyclerView) findViewById(R.id.myList);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);

		// With sortMode 1 the position is looked up through bookOrder; since bookOrder is the
		// identity here, indexOf returns the same index.
		int mySelectedPosition = BookUtils.getBookPosition(currentBook);
		if(sortMode == 1) {
			mySelectedPosition = Arrays.asList(bookOrder).indexOf(mySelectedPosition);
		}
		Log.v("Array :", " " + mySelectedPosition);
		llm.scrollToPositionWithOffset(mySelectedPosition, 0);
		recyclerView.setLayoutManager(llm);

		// One row per book
		listItems = new ArrayList<>();
		// Each row gets the save icon when all chapters are present, otherwise the download icon,
		// tinted white in theme mode 1.
		for (int i = 0; i < bookNames.length; i ++) {
			BookItem listItem = new BookItem();
			listItem.name = bookNames[i];
			listItem.testament = (byte) (i + 20);
			Drawable drawableIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getTheme());
			if (audioDownloaded[i] == 1) {
                drawableIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
			}
			if (themeMode == 1) {
				drawableIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
			}
			listItem.icon = drawableIcon;
			listItem.position = 4;
			listItems.add(listItem);
		}

		// our adapter instance
		adapter = new NivListAdapter(
				listItems, new NivListAdapter.NivClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// On versions before M the check is skipped, so the tap always goes to the
				// download branch.
				if (android.support.v4.app.ActivityCompat.checkSelfPermission(NivLiveListDownload.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestStoragePermission();
				} else {

					Log.i("NivLiveListDownload", "STORAGE permission has already been granted. Displaying Storage preview.");
					try {
						if (!isDownloading) {
							// The tapped position goes through bookOrder to a book index, then to
							// its code and chapter count, which the receiver reuses.
							currentBook = BookUtils.getBookCode(bookOrder[position]);
							chapterCount = BookUtils.getChapterCount(currentBook);
							Log.v("Toquei", "Toquei Livro: " + position + " - " + chapterCount);
							int downloadables = 0;
							downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
							// Only chapters whose file is missing are queued, each written to the
							// exact path the startup scan counts. With chapters 1 and 3 of 3
							// already present, only chapter 2 is queued and downloadables ends at
							// 1.
							for (int ch = 1; ch <= chapterCount; ch++) {
								// FILE EXIST IN SDCARD
								File sdcard = Environment.getExternalStorageDirectory();
								File file = new File(sdcard, "/" + getPackageName() + "/niv/mp3/" + currentBook + "_" + ch + ".mp3");
								if (!file.exists()) {
									Log.v("Vou baixar: ", currentBook + "_" + ch + ".mp3");
									downloadables++;
									DownloadManager.Request request = new DownloadManager.Request(
											Uri.parse("http://static.bible-audio.example/audio/niv/16/" + currentBook + "_" + ch + ".mp3"));
									request.setDestinationUri(Uri.fromFile(file));
									request.setTitle(bookNames[position] + " " + ch);
									downloadId = downloadManager.enqueue(request);
								}
							}
							// When every chapter is already present nothing is queued, the row
							// stays as it is and isDownloading stays false.
							if (downloadables > 0) {
								selectedBook = position;
								BookItem listItem = new BookItem();
								listItem.name = bookNames[position];
								listItem.testament = 21;
                                Drawable drawableIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
								if (themeMode == 1) {
									drawableIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
								}
								listItem.icon = drawableIcon;
								listItem.chapterCount = 4;
								listItem.position = 0;
								listItem.verseCount = 0;
								// The replacement row shows the save icon with verseCount 0; the
								// receiver later writes the progress percent into verseCount.
								listItems.set(position, listItem);

								adapter.notifyDataSetChanged();
								isDownloading = true;
							}
						} else {
							Snackbar.make(v, getString(R.string.nivaudioclick), Snackbar.LENGTH_LONG).show();
						}
					} catch (Exception ignored) {}
				}
			}

		});
		try {
			recyclerView.setAdapter(adapter);
		} catch (Exception ignored) {}

		// Updates the tracked book's row while its last request runs and restores the row once
		// that request ends.
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String action = intent.getAction();
					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
						// This local id from the broadcast is read, but the query below filters on
						// the downloadId field instead.
						long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(NivLiveListDownload.this.downloadId);
						Cursor c = downloadManager.query(query);
						if (c.moveToFirst()) {
							int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
							// While the tracked request is still running, progress is measured by
							// counting chapter files already on disk rather than by request
							// status.
							if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
								int downloaded = 0;
								for (int ch = 1; ch <= chapterCount; ch++) {
									// FILE EXIST IN SDCARD
									File sdcard = Environment.getExternalStorageDirectory();
									File file = new File(sdcard, "/" + getPackageName() + "/niv/mp3/" + currentBook + "_" + ch + ".mp3");
									if (file.exists()) {
										Log.v("mp3 existe: ", currentBook + "_" + ch + ".mp3");
										downloaded++;
									}
								}
								// Integer percent, truncated: 2 of 5 chapters present gives 200 /
								// 5 = 40, and 1 of 3 gives 33.
								int percent = (downloaded * 100) / chapterCount;
								Log.v("mp3: ", "" + percent);
								BookItem listItem = new BookItem();
								listItem.name = bookNames[selectedBook];
								listItem.testament = 21;
                                Drawable drawableIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp,
										getTheme());
								if (themeMode == 1) {
									drawableIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(getApplicationContext(),
											R.color.white), PorterDuff.Mode.SRC_ATOP);
								}
                                listItem.icon = drawableIcon;
								listItem.chapterCount = 4;
								listItem.position = 0;
								listItem.verseCount = percent;
								// The row at selectedBook is rebuilt rather than edited, carrying
								// the new percent in verseCount.
								listItems.set(selectedBook, listItem);


								adapter.notifyDataSetChanged();
							}
							// Success of the tracked request puts the row back in its finished
							// form (failure in its download form) and releases the one-download lock.
							if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex) || DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
								BookItem listItem = new BookItem();
								listItem.name = bookNames[selectedBook];
								listItem.testament = 21;
                                // The icon depends on the final status: failure brings back the
                                // download icon so the book can be tapped again, success keeps the
                                // save icon.
                                Drawable drawableIcon = VectorDrawableCompat.create(getResources(), DownloadManager.STATUS_FAILED == c.getInt(columnIndex) ? R.drawable.ic_cloud_download_black_24dp : R.drawable.ic_save_black_24dp,
										getTheme());
								if (themeMode == 1) {
									drawableIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(getApplicationContext(),
											R.color.white), PorterDuff.Mode.SRC_ATOP);
								}
                                listItem.icon = drawableIcon;
								// chapterCount 0 and position 4 match the values the rows got in
								// onCreate.
								listItem.chapterCount = 0;
								listItem.position = 4;
								listItems.set(selectedBook, listItem);

								adapter.notifyDataSetChanged();
								// Clearing the flag is what lets the next tap queue another book.
								isDownloading = false;
							}
						}
						c.close();
					}
				} catch (Exception ignored) {}
			}
		};
		// Registered here and unregistered in onDestroy, so the two calls must stay paired across
		// the activity's lifetime.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	/**
	 * Requests the {@link android.Manifest.permission#READ_EXTERNAL_STORAGE} permission.
	 * If an additional rationale should be displayed, the user has to launch the request from
	 * a SnackBar that includes additional information.
	 */
	@TargetApi(23)
	private void requestStoragePermission() {
		// Permission has not been granted and must be requested.
		Log.i("NivLiveListDownload", "STORAGE permission has NOT been granted. Requesting permission.");
		// True when the user has already denied the permission once; then the request waits until
		// the user taps the snackbar action.
		if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

			// Provide an additional rationale to the user if the permission was not granted
			// and the user would benefit from additional context for the use of the permission.
			// For example if the user has previously denied the permission.
			Log.i("NivLiveListDownload",
					"Displaying Storage permission rationale to provide additional context.");

			// Indefinite length keeps the explanation visible until the user acts on it.
			Snackbar.make(recyclerView, R.string.permission_storage_rationale,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.changelog_ok_button, new View.OnClickListener() {
						@Override
						@TargetApi(23)
						public void onClick(View view) {
							try {
								requestPermissions(new String[]{Manifest.permission.
										READ_EXTERNAL_STORAGE}, 0);
							} catch (Exception ignored) {}
						}
					})
					.show();
		} else {

			// Storage permission has not been granted yet. Request it directly.
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
		}
	}
	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {

		Log.i("NivLiveListDownload", "Entrei no onRequestPermissionsResult. " + requestCode);
		// Request code 0 matches both requestPermissions calls above; a grant only shows a
		// message, so the user has to tap the book again to start downloading.
		if (requestCode == 0) {
			Log.i("NivLiveListDownload", "Received response for Storage permission request.");

			// Check if the permission has been granted
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission has been granted.
				Log.i("NivLiveListDownload",
						"Storage permission has now been granted. Showing preview.");
				Snackbar.make(recyclerView, R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show();
			} else {
				Log.i("NivLiveListDownload", "Storage permission was NOT granted.");
				Snackbar.make(recyclerView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the receiver registered in onCreate would stay registered after the
		// activity is gone.
		unregisterReceiver(downloadReceiver);
	}
	/**
	 * Opens the system's list of downloads.
	 */
	public void showDownload(View v) {
		Intent intent = new Intent();
		intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		startActivity(intent);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_nivdownload, menu);		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
			// Returns to the main activity; CLEAR_TOP removes any activities above it in the task.
			case android.R.id.home:
				Intent intent = new Intent(this, YourAppMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			// Deletes every entry in the mp3 folder; when the folder is missing or unreadable
			// nothing is deleted and the screen is not restarted.
			case R.id.erasehistory:
				File sdcard = Environment.getExternalStorageDirectory();

				File audioDir = new File(sdcard, "/"+getPackageName()+"/niv/mp3/");
				File[] list = audioDir.listFiles();
				if (list != null) {
					for (int i = 0; i < list.length; i++) {
						list[i].delete();
					}
					// Finishing and starting the same intent runs onCreate again, so the rescan
					// finds no files and every row shows the download icon.
					finish();
					startActivity(getIntent());
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
