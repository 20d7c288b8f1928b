/*
 * Lets the user browse external storage, pick a SQLite file and import its Bible text into the
 * app's own database. The list view is fed from two parallel lists of labels and paths, which
 * onCreate and listDirectory rebuild. A tap on a folder lists that folder, and a tap on a file
 * starts an ImportTask once the user confirms. The task copies the chosen file's Bible table into
 * the app's bible table in one transaction and checks the row counts, then backupDatabase gzips
 * the app database file to external storage. Failures set the shared hasError flag, which the task
 * reads on the UI thread to show an error or to save the imported version's name in preferences
 * and notify the backup service.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class FileExploreActivity extends AppCompatActivity {
	/**
	 * Parallel to filePaths: entry i here is the label shown for the path at index i there, so the
	 * two lists are appended together in the same order.
	 */
	private List<String> displayNames = null;
	private List<String> filePaths = null;
	/**
	 * Label shown for the start folder, and the path of the first entry listed in each subfolder.
	 */
	private String rootPath = "/sdcard";
	ListView listView;
	private Context activity;
	final String logTag = "maintag";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private BackupManager backupManager;
	KjvDatabaseHelper dbHelper;
	File selectedFile;
	/**
	 * Set by the import task, updateProgress and backupDatabase on failure, and reset to false in
	 * onPreExecute. onImportFinished reads it to choose between the error dialog and the
	 * preference update.
	 */
	boolean hasError = false;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Theme mode read from the "modo" preference; 0 keeps the layout's default theme.
	 */
	Integer mode;
	private TextView pathView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		backupManager = new BackupManager(activity);
		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		mode = prefs.getInt("modo", 0);

		// setTheme has to run before setContentView for the theme to apply to the inflated views.
		if (mode >= 1) {
			setTheme(ResourceUtils.getThemeForMode(mode, true));
		}

		setContentView(R.layout.activity_file_explore);

		listView = (ListView) findViewById(R.id.list);

		dbHelper = new KjvDatabaseHelper(this);

		try {
			// A failure to create the database becomes an Error, so the activity stops instead of
			// browsing with no target database.
			dbHelper.ensureDatabase();
		} catch (IOException mIOException) {
			throw new Error("Unable to create database");
		}

		try {
			dbHelper.openReadWrite();
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}

		pathView = (TextView) findViewById(R.id.path);
		pathView.setText(getString(R.string.import_local) + rootPath);
		displayNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();

		// The first listing is of the external storage directory itself, while the path label
		// shows rootPath.
		File rootFolder = Environment.getExternalStorageDirectory();
		File file = new File(rootFolder, "/");
		File[] files = file.listFiles();
		// The start folder is the root, so no "back" entries are listed here
		if (!rootPath.equals(rootPath)) {
			displayNames.add(rootPath);
			filePaths.add(rootPath);

			displayNames.add("../");
			filePaths.add(file.getParent());
		}

		// listFiles gives null for a folder that can't be listed, which then shows empty.
		for (int i = 0; files != null && i < files.length; i++) {
			File entry = files[i];
			filePaths.add(entry.getPath());
			if (entry.isDirectory()) {
				displayNames.add(entry.getName() + "/");
			} else {
				displayNames.add(entry.getName());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.explorer_row, displayNames);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				// position indexes filePaths because the adapter was built from displayNames in
				// the same order.
				selectedFile = new File(filePaths.get(position));
				if (selectedFile.isDirectory()) {
					// An unreadable folder is not entered; only a dialog naming it is shown.
					if (selectedFile.canRead()) {
						listDirectory(filePaths.get(position));
					} else {
						new AlertDialog.Builder(FileExploreActivity.this)
								.setIcon(R.drawable.ic_drawer)
								.setTitle("[" + selectedFile.getName() + "] " + getString(R.string.import_dir))

								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
									}
								}).show();

					}

				} else {

					new AlertDialog.Builder(FileExploreActivity.this)
							.setIcon(R.drawable.ic_drawer)
							.setTitle(getString(R.string.import_selecionar))
							.setMessage(getString(R.string.import_selecionar) + " " + selectedFile.getName() + " " + getString(R.string.import_ask))
							.setPositiveButton(getString(R.string.import_selecionar), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									// The absolute path is opened as the source database. The bare
									// name later becomes part of the backup file name and of the
									// saved version keys.
									ImportTask importTask = new ImportTask();
									importTask.execute(new String[] { selectedFile.getAbsolutePath(), selectedFile.getName() });
								}
							}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});
	}

	/**
	 * Replaces both lists and the adapter with the contents of path. Every path except "/" gets
	 * two leading entries: rootPath, then "../" pointing at the parent. For "/sdcard/Download"
	 * both of those lead to "/sdcard", and the folder's own entries follow.
	 */
	private void listDirectory(final String path) {
		pathView.setText(getString(R.string.import_local) + path);
		displayNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();

		File file = new File(path);
		File[] files = file.listFiles();
		if (!path.equals("/")) {
			displayNames.add(rootPath);
			filePaths.add(rootPath);
			displayNames.add("../");
			filePaths.add(file.getParent());
		}

		for (int i = 0; files != null && i < files.length; i++) {
			File entry = files[i];
			filePaths.add(entry.getPath());

			if (entry.isDirectory()) {
				displayNames.add(entry.getName() + "/");
			} else {
				displayNames.add(entry.getName());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.explorer_row, displayNames);
		listView.setAdapter(adapter);
	}


	@Override
	public void onDestroy() {

		if (dbHelper != null) {
			dbHelper.close();
		}

		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The helper is closed here when the activity stops, and again in onDestroy.
		if (dbHelper != null) {
			dbHelper.close();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Gzips the app's current database file into the external storage folder <package>/versions as
	 * sqlite_<fileSQLITE>.jpg. Every path returns false, so the outcome reaches the caller only
	 * through hasError, which each failure sets.
	 */
	public boolean backupDatabase(String fileSQLITE) {

		if (isExternalStorageMounted()) {

			InputStream in;
			GZIPOutputStream gzipOut = null;
			final String filesDir = getFilesDir().getPath();

			// Derives the databases folder from the files folder: "/data/data/pkg/files" is cut to
			// "/data/data/pkg", and "/databases/" plus the configured name is appended.
			String dbPath = filesDir.substring(0, filesDir.lastIndexOf("/")) + "/databases/" + activity.getString(R.string.db_name);

			try {
				in = new FileInputStream(dbPath);
			} catch (FileNotFoundException e1) {
				in = null;
				e1.printStackTrace();
				hasError = true;
				return false;
			}

			File ddir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/versions/");
			// The result of mkdirs is not checked; if the folder can't be made, opening the output
			// stream below fails and the method returns.
			ddir.mkdirs();

			String backupPath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/versions/sqlite_" + fileSQLITE
					+ ".jpg";
			FileOutputStream fileOut;
			try {
				fileOut = new FileOutputStream(backupPath);
			} catch (FileNotFoundException e1) {
				fileOut = null;
				e1.printStackTrace();
				hasError = true;
				// Each early return first closes the streams opened so far.
				try {
					in.close();
				} catch (IOException e2) {
				}
				return false;
			}

			try {
				gzipOut = new GZIPOutputStream(fileOut);
			} catch (IOException e1) {
				gzipOut = null;
				e1.printStackTrace();
				hasError = true;
				try {
					fileOut.close();
					in.close();
				} catch (IOException e2) {
				}
				return false;
			}


			byte[] buffer = new byte[1024];
			int length;
			try {
				// read returns -1 at end of file, which ends the loop; chunks of up to 1024 bytes
				// are compressed as they arrive.
				while ((length = in.read(buffer)) > 0) {
					gzipOut.write(buffer, 0, length);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				hasError = true;
			}

			try {
				gzipOut.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
				hasError = true;
			}
			try {
				// Closing the gzip stream writes its trailer and also closes fileOut, so the
				// backup file is complete only after this call.
				gzipOut.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				hasError = true;
			}
			try {
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				hasError = true;
			}

		} else {
			hasError = true;
		}


		return false;
	}

	private boolean isExternalStorageMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	/**
	 * Runs one import off the UI thread. The params are the chosen file's absolute path and name,
	 * progress values are percentage strings, and the result is always null.
	 */
	class ImportTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private int progress = 0;
		String fileName;

		@Override
		protected String doInBackground(final String... params) {
			return importDatabase(params);
		}

		@Override
		protected void onCancelled(final String result) {
			onImportCanceled(result);
		}

		@Override
		protected void onPostExecute(final String result) {
			onImportFinished(result);
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			updateProgress(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(FileExploreActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelling the dialog only dismisses it; the empty listener below does not stop the
			// task.
			progressDialog.setCancelable(true);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			progressDialog.setMessage(getString(R.string.import_sql));

			progress = 0;
			// Each import starts without an error; a failure anywhere in it sets hasError.
			hasError = false;
			if (progressDialog != null) {
				progressDialog.show();
			}

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}


		/**
		 * Runs on the worker thread. The source needs a Bible table with at least 7000 rows, or
		 * the import is flagged as failed and the target is left untouched. Any exception,
		 * including a non-numeric book, chapter or verse, reaches a catch that sets hasError. If
		 * it is thrown inside the transaction, endTransaction runs without
		 * setTransactionSuccessful and the copy is rolled back.
		 */
		protected String importDatabase(String... params) {

			try {

				File dbFile = new File(params[0]);
				fileName = params[1];
				// The handler does nothing on corruption, since the default one deletes the chosen file
				// when it is not a SQLite database.
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile.getPath(), null, new DatabaseErrorHandler() {
					@Override
					public void onCorruption(SQLiteDatabase dbObj) {
					}
				});
				System.out.println("Its open? " + db.isOpen());

				try {
					Cursor c = db.query("Bible", new String[] { "Book", "Chapter", "Verse", "Scripture" }, null, null, null, null, null);

					Log.v("FILEEXPLORER", "Tamanho da Query: " + c.getCount());

					if (c.getCount() >= 7000) {
						SQLiteDatabase dbTarget = dbHelper.getWritableDatabase();

						if (dbTarget != null) {

							DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(dbTarget, "bible");
							dbTarget.setLockingEnabled(false);

							final SQLiteStatement insert = dbTarget.compileStatement("INSERT INTO bible VALUES (?,?,?,?,?);");
							dbTarget.beginTransaction();
							try {
								// Every existing row is removed before the copy, so the target ends
								// up holding only the imported rows; inside the transaction, so a
								// copy that fails partway leaves them.
								dbTarget.delete("bible", null, null);

								for (int i = 0; i < c.getCount(); i++) {

									c.moveToPosition(i);

									// Source books are numbered from 1, and getBookName takes an
									// index from 0, so book 1 maps to index 0.
									final String book = ResourceUtils.getBookName(Integer.valueOf(c.getString(0)) - 1);
									final int chapter = Integer.valueOf(c.getString(1));
									final int verse = Integer.valueOf(c.getString(2));
									final String text = c.getString(3);

									insert.clearBindings();
									// The values go in by position as chapter, running id, book
									// name, text, verse; the statement names no columns, so this
									// order has to match the target table's column order. The ids
									// run from 1 up to the row count, in source order.
									insert.bindLong(1, chapter);
									insert.bindLong(2, (i + 1));
									insert.bindString(3, book);
									insert.bindString(4, text);
									insert.bindLong(5, verse);
									insert.execute();

									// The percentage uses integer division: row 15551 of 31102
									// gives 1555100 / 31102 = 50, and the last row gives 99, not
									// 100.
									publishProgress("" + (i * 100 / c.getCount()));


								}
								dbTarget.setTransactionSuccessful();
							} finally {
								dbTarget.endTransaction();
								dbTarget.setLockingEnabled(true);
							}
							ih.close();
							Cursor targetCursor = dbTarget.query("bible", new String[] { "capitulo", "_id", "livro", "texto", "versiculo" }, null, null, null,
									null, null);

							// The target was emptied first, so equal counts mean every source row
							// was inserted. Only then is the database backed up under the chosen
							// file's name.
							if (targetCursor.getCount() == c.getCount()) {
								backupDatabase(fileName);
							} else {
								hasError = true;
							}
						}
					} else {
						hasError = true;
					}
				} catch (SQLException e) {
					hasError = true;
				}

				if (db != null) {
					db.close();
				}

			} catch (Exception e2) {
				hasError = true;
			}

			return null;
		}


		/**
		 * Runs on the UI thread with the percentage string published by importDatabase.
		 */
		protected void updateProgress(String... progress) {
			try {
				progressDialog.setProgress(Integer.parseInt(progress[0]));
			} catch (Exception e) {
				hasError = true;
			}
		}

		/**
		 * Runs instead of onImportFinished when the task is cancelled; it only closes the progress
		 * dialog.
		 */
		protected void onImportCanceled(String result) {
			Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + result);
			progressDialog.dismiss();
		}

		protected void onImportFinished(String result) {

			try {
				progressDialog.dismiss();

				// This runs after doInBackground has returned, so hasError holds every failure
				// recorded during the import and the backup.
				if (hasError) {

					new AlertDialog.Builder(FileExploreActivity.this).setIcon(R.drawable.ic_drawer).setTitle("[" + selectedFile.getName() + "] ").setMessage(getString(R.string.import_erro))

							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
								}
							}).show();

				} else {

					// Both keys get the backup file's base name without its ".jpg" suffix; for a
					// chosen file kjv.db that is "sqlite_kjv.db".
					prefsEditor.putString("versaob", "sqlite_" + fileName);
					prefsEditor.putString("sqlite", "sqlite_" + fileName);
					// commit writes the preferences synchronously before the backup service is
					// told that data changed.
					prefsEditor.commit();
					backupManager.dataChanged();


				}

			} catch (Exception e) {
				hasError = true;
			}
		}
	}
}
