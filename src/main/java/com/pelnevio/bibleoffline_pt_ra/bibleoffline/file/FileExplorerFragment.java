/*
 * Lets the user browse device storage, pick a SQLite file and replace the app's verse table with
 * that file's "Bible" table. onActivityCreated opens the app database through dbHelper and lists
 * the storage root; onListItemClick either descends into a folder via loadDirectory or asks to
 * import the chosen file. ImportDatabaseTask copies the rows on a background thread, then calls
 * backupDatabase to write a gzipped copy of the app database. finishImport reads the shared
 * hasError flag to show an error or to save the new version in the "Options" preferences and
 * switch to MainFragment.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookNames;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class FileExplorerFragment extends ListFragment {

	private TextView pathView;

	/**
	 * names and paths are parallel lists filled together, so list position i shows names[i] and a
	 * click opens paths[i]; folders get a trailing "/" in names only.
	 */
	private List<String> names = null;
	private List<String> paths = null;
	private String currentPath = "/sdcard";

	/**
	 * Shared between the import task's background work, backupDatabase and the UI callbacks;
	 * finishImport reads it to choose between the error dialog and switching fragments.
	 */
	boolean hasError = false;
	View rootView;

	KjvDatabaseHelper dbHelper;
	/**
	 * Holds the last clicked entry, which the confirm button and finishImport's error title read
	 * later.
	 */
	File selectedFile;
	private SharedPreferences options;
	private SharedPreferences.Editor optionsEditor;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context, container and backupManager are captured here; finishImport later uses
		// container's id as the target for replacing this fragment.
		context = this.getActivity();
		this.container = container;
		backupManager = new BackupManager(context);
		options = getActivity().getSharedPreferences(
				"Options", Context.MODE_PRIVATE);
		optionsEditor = options.edit();
		rootView = inflater.inflate(R.layout.explorer, container, false);
		return rootView;
	}

	final String mainTag = "maintag";
	private ViewGroup container;
	private Context context;
	private BackupManager backupManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dbHelper = new KjvDatabaseHelper(this.getActivity());

		try {
			// An IOException here becomes an Error, so the fragment never runs without the
			// database.
			dbHelper.ensureDatabase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}

		try {
			dbHelper.openReadWrite();
		} catch (SQLException sqle) {
			throw sqle;
		}

		pathView = (TextView) rootView.findViewById(R.id.path);
		pathView.setText(getString(R.string.import_local) + currentPath);
		names = new ArrayList<String>();
		paths = new ArrayList<String>();
		// The first listing comes from the external storage root, not from currentPath.
		File mPath = Environment.getExternalStorageDirectory();
		mPath = new File(mPath, "/");
		File[] files = mPath.listFiles();
		if (!currentPath.equals(currentPath)) {
			names.add(currentPath);
			paths.add(currentPath);
			names.add("../");
			paths.add(mPath.getParent());
		}

		// listFiles gives null for a folder that can't be listed, which then shows empty.
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			paths.add(file.getPath());
			if (file.isDirectory())
				names.add(file.getName() + "/");
			else
				names.add(file.getName());
		}
		ArrayAdapter<String> fileList = new ArrayAdapter<String>(this.getActivity(),
				R.layout.explorer_row, names);
		setListAdapter(fileList);
	}

	/**
	 * Rebuilds both lists and swaps in a new adapter; an unreadable folder (files is null) shows
	 * only the header entries.
	 */
	private void loadDirectory(String path) {
		pathView.setText(getString(R.string.import_local) + path);
		names = new ArrayList<String>();
		paths = new ArrayList<String>();
		File mPath = new File(path);
		File[] files = mPath.listFiles();
		// "/" has no parent, so the root gets no "../" entry.
		if (!path.equals("/")) {
			names.add(currentPath);
			paths.add(currentPath);
			names.add("../");
			paths.add(mPath.getParent());
		}

		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			paths.add(file.getPath());
			if (file.isDirectory())
				names.add(file.getName() + "/");
			else
				names.add(file.getName());
		}
		ArrayAdapter<String> fileList = new ArrayAdapter<String>(this.getActivity(),
				R.layout.explorer_row, names);
		setListAdapter(fileList);
	}

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		// position matches an index in paths because every entry was appended to names and paths
		// at the same time.
		selectedFile = new File(paths.get(position));
		if (selectedFile.isDirectory()) {
			// An unreadable folder only shows an alert whose OK button does nothing.
			if (selectedFile.canRead())
				loadDirectory(paths.get(position));
			else {
				new AlertDialog.Builder(this.getActivity())
						.setIcon(R.drawable.ic_drawer)
						.setTitle("[" + selectedFile.getName() + "] "
								+ getString(R.string.import_dir))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			}
		} else {
			new AlertDialog.Builder(this.getActivity())
					.setIcon(R.drawable.ic_drawer)
					.setTitle(getString(R.string.import_selecionar))
					.setMessage(getString(R.string.import_selecionar) + " "
							+ selectedFile.getName() + " "
							+ getString(R.string.import_ask))
					.setPositiveButton(getString(R.string.import_selecionar),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The file name travels with the path because it becomes the
									// suffix of the saved preference values and of the backup file
									// name.
									new ImportDatabaseTask().execute(
											selectedFile.getAbsolutePath(),
											selectedFile.getName());

								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).show();

		}

	}

	@Override
	public void onDestroy() {
		// The null check covers reaching close before onActivityCreated has assigned dbHelper.
		if (dbHelper != null)
			dbHelper.close();
		super.onDestroy();
	};

	@Override
	public void onStop() {
		super.onStop();
		if (dbHelper != null)
			dbHelper.close();
	};

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground does the copy,
	 * onProgressUpdate feeds updateProgress and onPostExecute hands off to finishImport.
	 */
	class ImportDatabaseTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private int progress = 0;
		String fileName;

		@Override
		protected String doInBackground(String... path) {
			String filePath = path[0];
			fileName = path[1];
			File dbFile = new File(filePath);
			SQLiteDatabase checkDB = null;
			Cursor query;

			try {
				// Open the selected external database
				// The handler does nothing on corruption, since the default one deletes the chosen
				// file when it is not a SQLite database.
				checkDB = SQLiteDatabase.openOrCreateDatabase(dbFile.getPath(), null, new DatabaseErrorHandler() {
					@Override
					public void onCorruption(SQLiteDatabase dbObj) {
					}
				});
				boolean isOpen = checkDB.isOpen();
				System.out.println("Its open? " + isOpen);
				try {
					// A source without a "Bible" table or these columns throws SQLException, which
					// is caught below and flags the error.
					query = checkDB.query("Bible", new String[] { "Book",
							"Chapter", "Verse", "Scripture" }, null, null,
							null, null, null);
					Log.v("FILEEXPLORER", "Tamanho da Query: " + query.getCount());
					// A source with fewer than 7000 rows is rejected before the app database is
					// touched.
					if (query.getCount() >= 7000) {

						SQLiteDatabase destDB = dbHelper.getWritableDatabase();
						if (destDB != null) {
							DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(
									destDB, "bible");
							// Locking is turned off for the bulk insert and turned back on in the
							// finally block.
							destDB.setLockingEnabled(false);
							final SQLiteStatement insertStmt = destDB
									.compileStatement("INSERT INTO bible VALUES (?,?,?,?,?);");
							destDB.beginTransaction();
							try {
								// All existing verses are removed first, so the import replaces the
								// whole text; inside the transaction, so a failed import keeps it.
								destDB.delete("bible", null, null);
								for (int i = 0; i < query.getCount(); i++) {
									query.moveToPosition(i);
									// The source stores a 1-based book number while getName takes
									// a 0-based index, so "1" becomes 0; a non-numeric value
									// throws, skips setTransactionSuccessful and the delete is
									// rolled back.
									String book = BookNames
											.getName(Integer.valueOf(query.getString(0)) - 1);
									int Chapter = Integer.valueOf(query.getString(1));
									int Verse = Integer.valueOf(query.getString(2));
									String Scripture = query.getString(3);
									insertStmt.clearBindings();
									insertStmt.bindLong(1, Chapter);  //capitulo
									// _id is the row's position plus one, so ids run 1 to count in
									// source cursor order.
									insertStmt.bindLong(2, i + 1); //_id
									insertStmt.bindString(3, book); //livro
									insertStmt.bindString(4, Scripture); //texto
									insertStmt.bindLong(5, Verse);	//versiculo
									insertStmt.execute();
									// With 8000 rows, i = 4000 gives 4000*100/8000 = 50; the last
									// row gives 99 because i stops at count - 1.
									publishProgress("" + ((i * 100) / query.getCount()));
								}
								destDB.setTransactionSuccessful();
							} finally {
								destDB.endTransaction();
								destDB.setLockingEnabled(true);
							}
							ih.close();

							Cursor queryDest = destDB
									.query("bible",
											new String[] { "capitulo", "_id",
													"livro", "texto",
													"versiculo" }, null,
											null, null, null, null);
							// Equal row counts are taken as success; a mismatch flags the error
							// and skips the backup.
							if (queryDest.getCount() == query.getCount()) {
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
				if (checkDB != null)
					checkDB.close();
			} catch (Exception e) {
				hasError = true;
			}
			// The result is always null, so onPostExecute and onCancelled receive null.
			return null;
		}

		@Override
		protected void onCancelled(String result) {
			showCanceled(result);
		}

		@Override
		protected void onPostExecute(String result) {
			finishImport(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog.setMessage(getString(R.string.import_sql));
			progress = 0;
			// Each import starts without an error; a failure anywhere in it sets hasError.
			hasError = false;

			if (progressDialog != null)
				progressDialog.show();

			progressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		/**
		 * The value is the percentage string from publishProgress; a parse failure flags the
		 * error.
		 */
		protected void updateProgress(String... progress) {
			try {
				progressDialog.setProgress(Integer.parseInt(progress[0]));
			} catch (Exception e) {
				hasError = true;
			}
		}

		protected void showCanceled(String result) {
			Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + result);
			progressDialog.dismiss();
		}

		/**
		 * On success the chosen version, "sqlite_" plus the file name, is stored under two keys
		 * and the backup service is told the data changed. The fragment is then replaced by
		 * MainFragment on the back stack. An exception here, such as the fragment no longer being
		 * attached, sets hasError but shows nothing.
		 */
		protected void finishImport(String result) {
			try {
				progressDialog.dismiss();
				if (hasError) {
					new AlertDialog.Builder(getActivity())
							.setIcon(R.drawable.ic_drawer)
							.setTitle("[" + selectedFile.getName() + "] ")
							.setMessage(getString(R.string.import_erro))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				} else {
					optionsEditor.putString("versaob", "sqlite_" + fileName);
					optionsEditor.putString("sqlite", "sqlite_" + fileName);
					optionsEditor.commit();
					backupManager.dataChanged();
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(container.getId(), new MainFragment(),
							mainTag).addToBackStack(null).commit();

				}
			} catch (Exception e) {
				hasError = true;
			}
		}
	}

	// Stores a gzipped copy of the app database under <external storage>/<package>/versions/
	public boolean backupDatabase(String fileName) {
		if (this.isExternalStorageMounted()) {
			InputStream in = null;
			GZIPOutputStream out = null;
			FileOutputStream os = null;
			// The database path is derived from the files folder, e.g. /data/data/pkg/files
			// becomes /data/data/pkg/databases/ followed by db_name.
			String filesDir = getActivity().getFilesDir().getPath();
			String dbpath = filesDir.substring(0, filesDir.lastIndexOf("/"))
					+ "/databases/" + getString(R.string.db_name);
			try {
				in = new FileInputStream(dbpath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				hasError = true;
				return false;
			}

			// The result of mkdirs is ignored; if the folder can't be made, opening the output
			// stream below fails and flags the error.
			new File(Environment.getExternalStorageDirectory().getPath()
					+ "/" + getActivity().getPackageName()
					+ "/versions/").mkdirs();
			// With fileName "kjv.db" the backup is versions/sqlite_kjv.db.jpg, using the same
			// "sqlite_" prefix as the stored preference value.
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getActivity().getPackageName()
					+ "/versions/sqlite_" + fileName + ".jpg";
			try {
				os = new FileOutputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				hasError = true;
				try {
					in.close();
				} catch (IOException e2) {
				}
				return false;
			}
			try {
				// Each early return closes the streams that were already opened.
				out = new GZIPOutputStream(os);
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
				try {
					os.close();
					in.close();
				} catch (IOException e2) {
				}
				return false;
			}
			byte[] buffer = new byte[1024];
			int length;
			try {
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}

			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}
			try {
				// Closing the gzip stream writes its trailer and also closes os.
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}
		} else {
			// By this point the imported rows are already committed, so unmounted storage only
			// flags the error.
			hasError = true;
		}
		return false;
	}

	private boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
	}
}
