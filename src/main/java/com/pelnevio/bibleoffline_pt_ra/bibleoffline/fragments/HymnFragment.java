/*
 * Shows one hymn from the selected hymnal and lets the user step through, share or search hymns.
 * onCreateView reads the hymnal code and hymn id from the "Options" preferences and queries the
 * table named by that code for rows with that id. It adds one TextView per row and gathers the
 * text into hymnText and the title into hymnTitle. Navigation never passes ids directly: the
 * buttons and the title listener write preferences such as "hinoid", then replace this fragment
 * with a new one that rereads them. The menu title and the share text use the fields that
 * onCreateView filled.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareTargetAdapter;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class HymnFragment extends Fragment {
    View rootView;
    CallbackManager callbackManager;
    com.facebook.share.widget.ShareDialog shareDialog;
    FloatingActionButton nextButton, previousButton;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private Menu menu;
    private AdView adView;
    private ViewGroup container;
    /**
     * Number of hymns in the current hymnal, set from the hymnal code; the next and previous
     * buttons wrap around at this bound.
     */
    Integer hymnCount;
    Float fontSize;
    /**
     * hymnId is the hymn shown, read from "hinoid". displayMode 1 selects white text on black.
     * keepScreenOn 1 keeps the window awake.
     */
    Integer hymnId,displayMode,keepScreenOn;
    KjvDatabaseHelper database;
    /**
     * hymnal is both the code chosen in preferences and the name of the table queried. hymnText is
     * every text row joined together and is used for sharing.
     */
    String bookCode, hymnal, hymnTitle,hymnText;
    LinearLayout versesLayout;
    MenuItem hymnItem;
    Boolean adsRemoved;
    Boolean configFirst;
    /**
     * Display name of the hymnal from string resources, added to shared text.
     */
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // Called for view to be displayed
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK is initialised and the callback manager created before the share dialog. The
        // dialog is bound to this fragment, so its results come back through onActivityResult.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new com.facebook.share.widget.ShareDialog(this);
        backupManager = new BackupManager(getActivity());

        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Defaults apply when a key is absent, so a first run shows hymn 1 of hymnal "cc" at font
        // size 18 in light mode.
        bookCode = prefs.getString("livro", "01O");
        hymnId = prefs.getInt("hinoid",1);
        fontSize = prefs.getFloat("fonte", 18);
        displayMode = prefs.getInt("modo",0);
        hymnal = prefs.getString("hino", "cc");
        adsRemoved = prefs.getBoolean("compra_noads", false);
        configFirst = prefs.getBoolean("config_first", false);
        keepScreenOn = prefs.getInt("power",0);

        this.container = container;

        //Monitoring Fragments
        Integer tfragment_size = prefs.getInt("tfragment_size", 0);
        // Appends this class name to a visit log kept in preferences. With tfragment_size 3 it
        // writes key "tfragment_3" and raises the size to 4. commit writes synchronously before
        // the view is built.
        prefsEditor.putString("tfragment_" + tfragment_size, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tfragment_size + 1);
        prefsEditor.commit();


        // The layout without an ad view is used once the no-ads purchase flag is set. adView then
        // stays null, which the lifecycle methods check.
        if (!adsRemoved) {
            rootView = inflater.inflate(R.layout.main_hinos, container, false);
        } else {
            rootView = inflater.inflate(R.layout.main_hinos_noads, container, false);
        }

        View layout = rootView.findViewById(R.id.linearLayout);
        context = getActivity();

        if(keepScreenOn == 1) getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each of the six known hymnal codes fixes the hymn count and the menu title. For any
        // other code, hymnCount and title stay null on a new instance.
        if (hymnal.contentEquals("hc")) {
            hymnCount = 640;
            title=getString(R.string.hc_menu);
        }

        if (hymnal.contentEquals("cc")) {
            hymnCount = 581;
            title=getString(R.string.cc_menu);

        }

        if (hymnal.contentEquals("nc")) {
            hymnCount = 400;
            title=getString(R.string.nc_menu);
        }

        if (hymnal.contentEquals("hcc")) {
            hymnCount = 613;
            title=getString(R.string.hcc_menu);
        }

        if (hymnal.contentEquals("ccb")) {
            hymnCount = 450;
            title=getString(R.string.ccb_menu);
        }

        if (hymnal.contentEquals("adv")) {
            hymnCount = 610;
            title=getString(R.string.adv_menu);
        }

        if(displayMode == 1){layout.setBackgroundColor(Color.BLACK);}
        else{layout.setBackgroundColor(Color.WHITE);}

        database = new KjvDatabaseHelper(getActivity());

        // Failing to prepare the database file ends creation with an Error. An SQLException from
        // opening is rethrown unchanged.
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

        // Any exception inside this block is swallowed. A failed query leaves the layout with the
        // rows added so far and hymnTitle null.
        try{

            SQLiteDatabase db = database.getWritableDatabase();

            String[] TABELAS = new String[]{"titulo","id", "texto"};
            // Selects every row whose id equals the current hymn id, and each row becomes one text
            // block.
            String WHERE = "id = '" + hymnId +"'";



            Cursor currentVersesCursor = db.query(hymnal, TABELAS, WHERE, null, null, null, null);


            // Initialize and set value of verses textView array
            TextView[] versesTextView = new TextView[currentVersesCursor.getCount()];
            versesLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);

            hymnText="";
            // Set verses textView values to the current hymn
            for (int i=0; i<currentVersesCursor.getCount(); i++) {
                currentVersesCursor.moveToPosition(i);
                versesTextView[i] = new TextView(getActivity());
                // The same two character substitutions are applied to the displayed text, the
                // shared text and the title, so all three match.
                versesTextView[i].setText(currentVersesCursor.getString(2).replace("\uFFFD","à").replace("c\u0327","ç"));
                // Rows are joined with no separator, so any line breaks in the shared text come
                // from the stored text itself.
                hymnText=hymnText+currentVersesCursor.getString(2).replace("\uFFFD","à").replace("c\u0327","ç");
                versesTextView[i].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

                //Set Font Size of TextView
                versesTextView[i].setTextSize(fontSize);

                if(displayMode == 1) {versesTextView[i].setTextColor(Color.WHITE);}
                else {versesTextView[i].setTextColor(Color.BLACK);}

                versesTextView[i].isFocusable();

                if (i==currentVersesCursor.getCount()-1){
                    versesTextView[i].setPadding(1, 0, 5, 0);
                }else{versesTextView[i].setPadding(1, 0, 5, 0);}

                // Ids run from 0 to the row count minus one and are local to this layout.
                versesTextView[i].setId(i);
                // Add verse to view
                versesLayout.addView(versesTextView[i]);

            }

            try{
                // After the loop the cursor sits on the last row, so the title is read from that
                // row. With no rows getString throws, the catch swallows it and hymnTitle stays
                // null.
                hymnTitle=currentVersesCursor.getString(0).replace("\uFFFD","à").replace("c\u0327", "ç");
            }catch(Exception e){}

            // CLOSE VERSE CURSOR
            currentVersesCursor.close();

            // CLOSE DATABASE
            database.close();

        }catch(Exception expt){
        }

        //Set Ad Content
        if (!adsRemoved) {
            // This is the only place adView is assigned. An ad request is built and loaded only
            // when ads are shown.
            adView = (AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

        // Next hymn button
        nextButton = (FloatingActionButton) rootView.findViewById(R.id.fabava);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps at the end of the hymnal: with hymnCount 581, hymn 581 goes to 1.
                // Otherwise the next id is stored. equals compares the Integer values.
                if(hymnId.equals(hymnCount)) {
                    prefsEditor.putInt("hinoid", 1);
                    prefsEditor.commit();
                }
                else {
                    prefsEditor.putInt("hinoid", hymnId + 1);
                    prefsEditor.commit();
                }

                // Tells the backup service that the preferences changed, so the new position is
                // included in the next backup.
                backupManager.dataChanged();
                // The fresh fragment reads the stored id in its own onCreateView. Adding the
                // replacement to the back stack lets Back return to the previous hymn.
                Fragment newFragment = new HymnFragment();

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(container.getId(), newFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        nextButton.bringToFront();

        // Previous hymn button
        previousButton = (FloatingActionButton) rootView.findViewById(R.id.fabvol);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps at the start: hymn 1 goes to hymnCount, for example 581 for "cc".
                if(hymnId==1){
                    prefsEditor.putInt("hinoid", hymnCount);
                    prefsEditor.commit();
                }
                else{
                    prefsEditor.putInt("hinoid", hymnId - 1);
                    prefsEditor.commit();
                }

                backupManager.dataChanged();
                Fragment newFragment = new HymnFragment();

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(container.getId(), newFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        previousButton.bringToFront();

        // The activity title is cleared. The hymn title appears in the menu action view set up in
        // onCreateOptionsMenu.
        getActivity().setTitle("");

        return rootView;
    }

    @Override
    public void onDestroy() {
        // close is also called here, which covers the path where the query block threw before its
        // own close. The ad view is released only if ads were shown.
        if(database != null) database.close();
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is null when ads were removed, so resume and pause only reach a loaded ad.
        if (this.adView != null) this.adView.resume();
    }

    @Override
    public void onPause() {
        if (adView != null) this.adView.pause();
        super.onPause();
    }

    /**
     * Tapping the hymn title in the action bar stores "hinotipo" 0 and opens the hymnal tabs
     * screen. This hymn stays on the back stack.
     */
    private View.OnClickListener hymnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.v("Hinario","Hino");
            prefsEditor.putInt("hinotipo",0);
            prefsEditor.commit();
            backupManager.dataChanged();

            Fragment newFragment = new HymnalTabsFragment();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), newFragment)
                    .addToBackStack(null)
                    .commit();

        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // All menu setup runs inside a try whose exceptions are swallowed. A missing action view
        // therefore leaves the menu inflated but without the title.
        try {
            // Inflate the menu items for use in the action bar
            this.menu = menu;
            inflater.inflate(R.menu.hinario_menu, menu);

            hymnItem = menu.findItem(R.id.hinario_hino);

            TextView hymnTitleView = (TextView) MenuItemCompat.getActionView(hymnItem).findViewById(R.id.hinariotit_mode_button);
            // The title view is filled and made clickable only when onCreateView found a title.
            // Otherwise it keeps its layout text and has no listener.
            if(hymnTitle != null) {
                hymnTitleView.setText(hymnTitle);
                hymnTitleView.setOnClickListener(hymnClickListener);
            }

            //Set Icon Color
            if (BookUtils.isDarkMode(displayMode)) {
                for (int i = 0; i < menu.size(); i++) {
                    Drawable drawable = menu.getItem(i).getIcon();
                    if (drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(),(R.color.white)), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.hinario_share: {
                String Label = getString(R.string.app_name);
                String Versao = title;
                String signature = hymnText;
                String rodape = Label;
                // For hymnal "cc" this yields the hymn text, a line break, then the cc menu title,
                // a dash and the app name.
                String addTxt = signature + "\n" + Versao + " - " + rodape ;

                shareText(addTxt);
            }
            break;
            case R.id.hinario_pesquisa:
                // Show the hymn search screen
                Fragment newFragment = new HymnSearchFragment();

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(container.getId(), newFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                // Items not handled here go to the default handling, and its result is returned.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Renders text to an image for photo sharing. Lines wrap at 484 pixels with 30-pixel text, and
     * the bitmap adds 20 pixels each way, so a layout 300 pixels tall gives a 504 by 320 image.
     * The canvas is filled white, then the text is drawn shifted 20 right and 10 down.
     */
    public Bitmap createTextBitmap(String texto) {
        Log.i("Facebook", "Entrei no log do Facebook :"+ texto);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
        StaticLayout mTextLayout = new StaticLayout(texto, textPaint, 484, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
        // create bitmap and canvas to draw to
        Bitmap b = Bitmap.createBitmap(484+20, mTextLayout.getHeight()+20, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        c.drawPaint(paint);
        c.save();
        // draw text with a margin
        c.translate(20, 10);
        mTextLayout.draw(c);
        c.restore();
        return b;
    }

    /**
     * Shows every activity that accepts plain-text sends in a dialog, in the reverse of the
     * package manager's order. The chosen target decides how texto is sent.
     */
    public void shareText(String texto) {

        final String textoA = texto;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        Collections.reverse(resInfo);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.share));
        final ShareTargetAdapter adapter = new ShareTargetAdapter(getActivity(), R.layout.list_action, resInfo.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo item = (ResolveInfo) adapter.getItem(which);
                // Targets whose package name contains "facebook" go through the SDK. If the share
                // dialog reports it can show link content, ShareTask posts the text as an image;
                // otherwise nothing is sent.
                if (item.activityInfo.packageName.contains("facebook")) {
                    final boolean isAvailable = com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class);

                    if (isAvailable) new ShareTask().execute(texto);
                } else {
                    // Other targets get an explicit send intent aimed at the chosen activity,
                    // carrying the text as EXTRA_TEXT.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName(item.activityInfo.packageName, item.activityInfo.name);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, textoA);
                    getActivity().startActivity(intent);
                }
            }
        });

        android.support.v7.app.AlertDialog alerta = builder.create();
        alerta.show();
    }

    /**
     * Runs the image share behind a progress dialog. onPreExecute shows a dialog that cannot be
     * cancelled, doInBackground renders and shows the share content, and onPostExecute dismisses
     * the dialog.
     */
    class ShareTask extends AsyncTask<String, String, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create a progressdialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog message
            mProgressDialog.setMessage(getString(R.string.share_dialog));
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.setCancelable(false); // Disable cancelling
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return buildAndUpload(params);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);
        }

        protected String buildAndUpload(String... params) {
            // The bitmap becomes the single photo in the content handed to the fragment's share
            // dialog. The returned string is only passed on to onPostExecute.
            Bitmap textPic = HymnFragment.this.createTextBitmap(params[0]);

            SharePhoto photo = new SharePhoto.Builder().setBitmap(textPic).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            shareDialog.show(content);
            return "Done!";
        }

        protected void dismissProgress(String result) {
            // Calls AsyncTask's own onPostExecute, then closes the progress dialog opened in
            // onPreExecute.
            super.onPostExecute(result);
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the callback manager so the share dialog created in onCreateView
        // receives its outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
