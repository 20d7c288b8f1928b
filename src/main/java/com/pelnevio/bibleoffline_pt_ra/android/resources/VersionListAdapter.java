/*
 * Lists Bible versions using a header row type and an item row type, and installs or deletes each
 * version's database. A tap installs a version. The bundled asset or an already saved file is
 * unpacked at once. Otherwise DownloadTask fetches a gzip file to external storage, and if the
 * saved size matches the reported length it calls installVersion. installVersion unpacks the file
 * over the app database and records the choice in the "Options" preferences. A long tap offers to
 * delete the saved file. While the downloading flag is set, every tap only shows a message.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginLangActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class VersionListAdapter extends RecyclerView.Adapter<VersionListAdapter.VersionViewHolder> {
    /**
     * Shared by all rows. It is true from a DownloadTask's onPreExecute until that task finishes
     * or is cancelled, and it is checked before any tap is handled, so taps cannot start a second
     * download meanwhile.
     */
    boolean downloading = false;
    public Context context = null;
    public SparseBooleanArray activatedItems = null;
    public List<BookItem> items;
    /**
     * Holds the server's content length for the latest download, which finishDownload compares
     * with savedLength; it is -1 when the server sends no length, which can never match.
     */
    int downloadLength;// Initialize the value by zero
    /**
     * Holds the size of the downloaded file as read back from external storage after writing.
     */
    int savedLength;// Initialize the value by zero
    private VersionClickListener clickListener;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    /**
     * A single editor is reused for every install record; commit writes synchronously.
     */
    private SharedPreferences.Editor prefsEditor;

    public VersionListAdapter(List<BookItem> modelData,final Context context, VersionListAdapter.VersionClickListener clickListener) {
        // Null is rejected, and the list is kept by reference, whereas setItems copies it.
        if (modelData == null) throw new IllegalArgumentException("modelData must not be null");
        this.clickListener = clickListener;
        items = modelData;
        this.context = context;
        activatedItems = new SparseBooleanArray();

        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    public VersionListAdapter.VersionViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lang_01, parent, false);
        View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);

        VersionViewHolder viewHolder = null;
        // viewType comes from getItemViewType: 1 for version rows, 0 for headers. Any other value
        // throws.
        if (viewType == 1) {
            viewHolder = new ItemViewHolder(viewItem);
        } else if (viewType == 0) {
            viewHolder = new HeaderViewHolder(viewHeader);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VersionListAdapter.VersionViewHolder holder, final int position) {
        // Headers and versions share one list; which holder arrives here depends on
        // getItemViewType for the same position.
        final BookItem item = items.get(position);
        if (holder instanceof ItemViewHolder) {
            holder.nameText.setText(String.valueOf(item.name));
            holder.flagImage.setImageDrawable(item.icon);
            // chapterCount and position are passed as visibility constants and verseCount as
            // progress, so items must store View.VISIBLE, INVISIBLE or GONE in those two fields.
            holder.flagImage.setVisibility(item.chapterCount);
            holder.personImage.setImageDrawable(item.iconSelected);
            holder.sigText.setText(String.valueOf(item.abbreviation));
            holder.progressBar.setProgress(item.verseCount);
            holder.progressBar.setVisibility(item.position);
            // The person icon shows only when shortName contains nvipt or nvies, the versions that
            // need a signed-in user when tapped.
            if (item.shortName.contains("nvipt")||item.shortName.contains("nvies")) {
                holder.personImage.setVisibility(ImageView.VISIBLE);
            }else {
                holder.personImage.setVisibility(ImageView.INVISIBLE);
            }
            holder.itemView.setActivated(activatedItems.get(position, false));

            holder.itemView.setTag(item.language);
            holder.setClickListener(new VersionViewHolder.VersionItemClickListener() {
                @Override
                public void onClick(View view, int position, boolean isLongClick) {
                    // While any download runs, every tap and long tap only shows a message, so
                    // neither a delete nor another install can start.
                    if (downloading) {
                        Snackbar.make(holder.itemView, context.getString(R.string.nivaudioclick), Snackbar.LENGTH_LONG).show();
                    } else {
                        if (isLongClick) {
                            // The version whose shortName equals the versaob string resource is
                            // the one installed from assets, and it cannot be deleted.
                            if (item.shortName.contentEquals(context.getString(R.string.versaob))) {
                                Snackbar.make(holder.itemView, context.getString(R.string.version_erase_no), Snackbar.LENGTH_LONG).show();
                            } else {
                                try {
                                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                                    // String.format puts the version's name into the confirmation
                                    // text resource.
                                    alertDialogBuilder.setMessage(String.format(context.getString(R.string.version_erase_yes), item.name))
                                            .setCancelable(false).setPositiveButton(context.getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    File sdCard = Environment.getExternalStorageDirectory();
                                                    // Saved versions live at the external storage root,
                                                    // then the package name, then versions, then
                                                    // shortName plus .jpg; install, download and cleanup
                                                    // all build this same path.
                                                    File versionFile = new File(sdCard, "/" + context.getPackageName() + "/versions/" + item.shortName + ".jpg");
                                                    if (versionFile.exists()) {
                                                        Boolean deleted = versionFile.delete();
                                                        // LangNewActivity starts only after a successful
                                                        // delete; if the file is missing or the delete
                                                        // fails, the dialog just closes.
                                                        if (deleted) {
                                                            Intent i = new Intent(context, LangNewActivity.class);
                                                            context.startActivity(i);
                                                        }
                                                    }
                                                }
                                            }
                                    ).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // typeInstall 1 makes installVersion read the database from assets; 0
                            // makes it read the saved external file.
                            int typeInstall = 0;//Install from external storage
                            if (item.shortName.contentEquals(context.getString(R.string.versaob))) {
                                typeInstall = 1;//Install from assets
                            }

                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            // Reads as "unless shortName is exactly nvipt or nvies and nobody is
                            // signed in". Those two versions send a signed-out user to
                            // LoginLangActivity instead, while every other case continues to
                            // install.
                            if (!((item.shortName.contentEquals("nvipt")||item.shortName.contentEquals("nvies"))&&(user==null))) {
                                int permissionCheck = android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                                // On Android 6.0 and later, a missing read permission hands the
                                // tap to clickListener instead of installing. Older versions grant
                                // the permission at install time, so they go straight on.
                                if ((permissionCheck != PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                                    clickListener.onItemClick(view, position);
                                } else {
                                    File sdCard = Environment.getExternalStorageDirectory();
                                    File versionFile = new File(sdCard, "/" + context.getPackageName() + "/versions/" + item.shortName + ".jpg");
                                    // A file that is already saved is installed without
                                    // downloading again. The asset version also skips the
                                    // download, because typeInstall 1 reads from assets.
                                    if (versionFile.exists()) {
                                        installVersion(typeInstall, item.shortName, holder);
                                    } else {
                                        if (typeInstall == 1) {
                                            installVersion(typeInstall, item.shortName, holder);
                                        } else {
                                            String address = "https://" + "static.versions.example" + "/versions/";
                                            Log.v("Davi: ", address);
                                            if (isNetworkAvailable()) {
                                                com.google.firebase.remoteconfig.FirebaseRemoteConfig mConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
                                                // A non-empty hostversion remote config value
                                                // replaces the default base. The file name is
                                                // appended directly, so the base must end with a
                                                // slash; e.g. a base ending in /versions/ and
                                                // shortName abc give .../versions/abc.jpg.
                                                if (!mConfig.getString("hostversion").isEmpty()) {
                                                    address = mConfig.getString("hostversion");
                                                }
                                                address = address + item.shortName + ".jpg";
                                                Log.v("Davi: ", item.shortName);
                                                // Swaps the flag for the progress bar before the
                                                // task starts. installVersion or finishDownload
                                                // swaps them back.
                                                holder.progressBar.setVisibility(ProgressBar.VISIBLE);
                                                holder.flagImage.setVisibility(View.INVISIBLE);

                                                // The parameters are positional (address, holder,
                                                // shortName), in the order downloadFile casts them.
                                                new DownloadTask().execute(address, holder, item.shortName);
                                            } else {
                                                // With no network, only a message is shown and the
                                                // row keeps its flag.
                                                Snackbar.make(holder.itemView, context.getString(R.string.isdownload), Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }else{
                                Intent intent = new Intent(view.getContext(), LoginLangActivity.class);
                                view.getContext().startActivity(intent);
                            }
                        }
                    }
                }

            });
        } else if (holder instanceof HeaderViewHolder) {
            // Header rows only get their title; they never receive a click listener.
            holder.nameText.setText(String.valueOf(item.name));
        }
    }

    @Override
    public int getItemViewType(int position) {
        BookItem itemObject = items.get(position);
        // A shortName of exactly "0" marks a header row (type 0); anything else is a version row
        // (type 1).
        return itemObject.shortName.contentEquals("0") ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter, then redraws every row. A null argument throws from addAll.
     */
    public void setItems(List<BookItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Base holder for both row types. Both make the same view lookups and forward taps and long
     * taps to one VersionItemClickListener.
     */
    public static class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final Context context;
        public TextView nameText;
        public ImageView flagImage;
        public ImageView personImage;
        public TextView sigText;
        public ProgressBar progressBar;
        private VersionViewHolder.VersionItemClickListener clickListener;

        public VersionViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            flagImage = (ImageView) itemView.findViewById(R.id.img_name);
            personImage = (ImageView) itemView.findViewById(R.id.img_person);
            sigText = (TextView) itemView.findViewById(R.id.txt_sig);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(VersionViewHolder.VersionItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            try {
                // Any exception from the listener is swallowed, including the missing listener of
                // a header row, so a tap never crashes the list.
                this.clickListener.onClick(v, getPosition(), false);
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                this.clickListener.onClick(v, getPosition(), true);
            } catch (Exception e) {
            }
            // Always consumes the long press, even when the listener failed.
            return true;
        }

        public interface VersionItemClickListener {
            void onClick(View v, int position, boolean isLongClick);
        }

    }

    /**
     * Unpacks a gzip database into the app's databases folder, replacing the current file, then
     * records the version and opens the main screen. It runs on the calling thread, which is the
     * UI thread both for tap installs and from onPostExecute.
     */
    private void installVersion(int typeInstall, String shortName, VersionViewHolder holder) {
        InputStream is = null;

        try {
            if (typeInstall == 1) {
                is = context.getAssets().open(context.getString(R.string.db_name));
            } else {
                is = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/versions/" + shortName + ".jpg");
            }

            // Both sources are read as gzip despite the .jpg name of saved files; a source that is
            // not gzip throws here and goes to the catch below.
            GZIPInputStream gzipInputStream = new GZIPInputStream(is);

            String outFileName;

            String outPath = context.getFilesDir().getPath();
            // Drops the last segment of the files dir and adds /databases/ and the db_name
            // resource, e.g. /data/data/pkg/files becomes /data/data/pkg/databases/ plus that
            // name.
            outFileName = outPath.substring(0, outPath.lastIndexOf("/")) /* /files - 6 characters */ + "/databases/" + context.getString(R.string.db_name);

            OutputStream outputStream = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = gzipInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            gzipInputStream.close();

            // versaob stores the active version, and the version's own key is set to 1. Because
            // this comes after the full write, a failed unpack leaves the previous choice
            // recorded.
            prefsEditor.putString("versaob", shortName);
            prefsEditor.putInt(shortName, 1);
            prefsEditor.commit();

            // Tells the backup service that preferences changed, so the new choice can be backed
            // up.
            backupManager.dataChanged();

            holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
            holder.flagImage.setVisibility(View.VISIBLE);
            holder.flagImage.setImageDrawable(android.support.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_save_black_24dp, context.getTheme()));

            // Every successful install ends by starting the main screen.
            Intent i = new Intent(context, YourAppMainActivity.class);
            context.startActivity(i);
        } catch (Exception e) {
            // On any failure, shows the download error and deletes the saved external file, so the
            // next tap downloads it again.
            if (holder.itemView != null) {
                try {
                    Snackbar.make(holder.itemView, context.getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
                    String path = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/versions/" + shortName + ".jpg";
                    File file = new File(path);
                    boolean deleted = file.delete();
                } catch (Exception ignored) {
                }
            }
        }
    }

    class HeaderViewHolder extends VersionViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    class ItemViewHolder extends VersionViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface VersionClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Returns true when an active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // Downloads a version file to external storage and installs it when the saved size matches.
    // Params: address, holder, version name; progress: percentage as text
    class DownloadTask extends AsyncTask<Object, String, Object> {

        /**
         * Set on the background thread from the execute arguments, then read on the UI thread by
         * the progress and finish callbacks.
         */
        String version;
        VersionViewHolder holder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloading = true;
        }

        @Override
        protected Object doInBackground(Object... params) {

            return downloadFile(params);
        }

        protected String downloadFile(Object... params) {
            try {
                String address = (String) params[0];
                version = (String) params[2];
                holder = (VersionViewHolder) params[1];


                URL url = new URL(address);
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();
                // Stored on the adapter so that finishDownload can compare it with savedLength.
                downloadLength = fileLength;

                // download the file
                Log.d("ANDRO_ASYNC", "Lenght of file Download: " + downloadLength);
                // Opens a second stream on the URL for the body; the earlier connection only
                // supplied the length.
                InputStream input = new BufferedInputStream(url.openStream());
                File versionsDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/versions/");
                // Creates the versions folder and any missing parents before the output file is
                // opened.
                versionsDir.mkdirs();

                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/versions/" + version + ".jpg");

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Progress is a percentage of the reported length, e.g. 51200 of 102400 bytes
                    // gives 50. A zero length throws ArithmeticException, which the catch turns
                    // into an error result.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / fileLength));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                InputStream file = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/versions/" + version + ".jpg");
                // available() on the freshly opened file is taken as its saved size.
                int savedFile = file.available();

                savedLength = savedFile;
                Log.d("ANDRO_ASYNC", "Lenght of file SDCard: " + savedFile);
                file.close();

            } catch (Exception e) {
                // Any failure returns the exception text, and a non-null result makes
                // finishDownload delete the file.
                return e.toString();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                // Runs on the UI thread; bad values or a missing holder are ignored.
                holder.progressBar.setProgress(Integer.parseInt(values[0]));
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onCancelled(Object s) {
            // Cancellation only restores the row and clears downloading; it does not delete the
            // written file.
            resetViews((String) s);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishDownload((String) result);
        }


        protected void resetViews(String unused) {
            try {
                holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
                holder.flagImage.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }

            downloading = false;
        }

        protected void finishDownload(String result) {
            // Installs only when no exception occurred and the saved size equals the reported
            // length. For example, 102400 reported but 98304 saved goes to cleanup.
            if (result == null && downloadLength == savedLength) {
                installVersion(0, version, holder);
            } else {
                // version is null only when the failure came before the arguments were read, in
                // which case there is no file to delete.
                if (version != null) {
                    try {
                        String path = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/versions/" + version + ".jpg";
                        File file = new File(path);
                        boolean deleted = file.delete();
                        Log.d("ANDRO_ASYNC", "Lenght of file APAGADO: " + deleted);
                    } catch (Exception ignored) {
                    }
                }
                try {
                    if (context != null) {
                        // Puts the flag back in place of the progress bar, then shows the download
                        // error.
                        holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
                        holder.flagImage.setVisibility(View.VISIBLE);
                        try {
                            Snackbar.make(holder.itemView, context.getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
                        } catch (Exception ignored) {
                        }
                    }
                } catch (NullPointerException e) {
                    Log.d("Erros no download", "Erro " + e);
                }
            }
            // Cleared on both paths so that taps work again; on success, installVersion has
            // already run by now.
            downloading = false;
        }
    }

}
