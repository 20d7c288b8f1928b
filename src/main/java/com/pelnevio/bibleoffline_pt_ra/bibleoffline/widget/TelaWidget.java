/*
 * Fills each home screen widget with a randomly chosen verse from the bundled database, in a
 * layout picked by the widget's height on Jelly Bean and later. onUpdate and
 * onAppWidgetOptionsChanged both build one WidgetUpdateTask per widget id and call its run
 * directly on the calling thread, so no Timer schedules it. The task opens the database, looks up
 * an entry of the verseswidget array, writes the book name, chapter, verse and text into its
 * views, and attaches a tap intent carrying the reference. The books and database fields are
 * shared by all runs and reassigned in each one.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.TimerTask;

public class TelaWidget extends AppWidgetProvider
{
	/**
	 * TelaWidget2 uses the same code with the same target activity; each widget adds its id to it,
	 * so each has its own PendingIntent. FLAG_UPDATE_CURRENT lets a widget's latest update replace
	 * its earlier extras.
	 */
	Integer requestCode = 31102;
    String[] books;
	KjvDatabaseHelper database;

	@Override
    public void onEnabled(Context context)
	{
        super.onEnabled(context);
        Log.d("ImagesWidgetProvider", "onEnabled");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
        for (int appWidgetId : appWidgetIds)
		{
            WidgetUpdateTask updateTask = new WidgetUpdateTask(context, appWidgetManager, appWidgetId);
            updateTask.run();
            Log.i("ImagesWidgetProvider", "onUpdate " + appWidgetId);
        }
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
	{
        Log.d("ImagesWidgetProvider", "Changed dimensions");

        final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        final int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        final int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        // This first update only applies the layout for the new size; the task run below builds
        // another RemoteViews for the same size and fills it with a new random verse.
        RemoteViews views = buildViews(context, minWidth, minHeight);
        appWidgetManager.updateAppWidget(appWidgetId, views);

		WidgetUpdateTask updateTask = new WidgetUpdateTask(context, appWidgetManager, appWidgetId);
		updateTask.run();
		Log.i("ImagesWidgetProvider", "onUpdate " + appWidgetId);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

	@SuppressWarnings("deprecation")
	private RemoteViews buildViews(Context context, int widthDips, int heightDips)
	{
        // computeCells adds 30, takes the ceiling, divides by 70 and truncates. For example, 110
        // dips gives 140/70 = 2 rows and 250 gives 4, while anything under 40 gives 0, which is
        // handled like one row. Columns are only logged.
        int rows = computeCells(heightDips);
		int columns = computeCells(widthDips);
		Log.d("ImagesWidgetProvider", "Rows: " + rows + " Columms: " + columns);

        if (rows <= 1) {return new RemoteViews(context.getPackageName(), R.layout.widget);}
		else if(rows == 2) {return new RemoteViews(context.getPackageName(), R.layout.widgetlarge2);}
		else if(rows == 3) {return new RemoteViews(context.getPackageName(), R.layout.widgetlarge3);}
		else if(rows == 4) {return new RemoteViews(context.getPackageName(), R.layout.widgetlarge4);}
		return new RemoteViews(context.getPackageName(), R.layout.widgetlarge4);
    }

	// Number of home screen cells covered by the given size in dips
	private static int computeCells(int dips) {return (int) (Math.ceil(dips + 30.0) / 70.0);}

	private class WidgetUpdateTask extends TimerTask
	{
		@SuppressWarnings("deprecation")
		public WidgetUpdateTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
		{
			this.appWidgetManager = appWidgetManager;
            this.context = context;
			// getAppWidgetOptions exists only from Jelly Bean on, so older devices always get the
			// one-row layout.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
				final int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
				final int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
				views = buildViews(context, minWidth, minHeight);
			}
			else {views = new RemoteViews(context.getPackageName(), R.layout.widget);}
			this.widgetId = appWidgetId;
        }

        AppWidgetManager appWidgetManager;
        RemoteViews views;
        Context context;
		int widgetId;

		@Override
        public void run()
		{
			@SuppressWarnings("rawtypes")
			Class activityClass = YourAppMainActivity.class;
			Cursor cursor = null;
			try
			{
				database = new KjvDatabaseHelper(context);
				String deviceLanguage = Locale.getDefault().getLanguage();
				books = context.getResources().getStringArray(R.array.livros);
				// Any default language code containing "pt" selects the Portuguese book names;
				// every other language keeps the livros array.
				if(deviceLanguage.contains("pt")) {books = context.getResources().getStringArray(R.array.livros_pt);}
				try
				{
					database.ensureDatabase();
				}
				catch(IOException ioe)
				{
					// Error is not an Exception, so this escapes the outer catch and reaches the
					// caller after the finally block closes the database.
					throw new Error("Unable to create database");
				}
				try
				{
					database.openDatabase();
				}
				catch(SQLException sqle)
				{
					// android.database.SQLException is unchecked, so the outer catch below
					// swallows it and the widget keeps its earlier views.
					throw sqle;
				}

				// Entries look like "book|chapter|verse"
				String[] verses = context.getResources().getStringArray(R.array.verseswidget);
				Random randomGenerator = new Random();
				String wholeverse = verses[randomGenerator.nextInt(verses.length)];
				// The pipe is escaped because split takes a regex. An entry with fewer than three
				// fields throws on the index reads below, which ends the update.
				String[] verse = wholeverse.split("\\|");

				Log.v(" Teste 1 ------> ", wholeverse);
				Log.v(" Teste 2 ------> ", verse[0]);
				Log.v(" Teste 3 ------> ", verse[1]);
				Log.v(" Teste 4 ------> ", verse[2]);

				cursor = database.getWritableDatabase().query("bible", new String[]
					{
						"livro", "capitulo", "versiculo", "texto"
					},
					"livro = ? and capitulo = ? and versiculo = ?",
					new String[] {verse[0], verse[1], verse[2]},
					null, null, null);
				// If no row matches, the getString call below throws and the catch leaves the
				// widget unchanged.
				cursor.moveToPosition(0);
				Log.i("ImagesWidgetProvider", "---------------------------------->" + cursor.getString(0));

				// The index that BookUtils.getBookIndex returns for the stored book value selects
				// the name from the language-specific books array.
				String bookName = books[BookUtils.getBookIndex(cursor.getString(0))];

				String capVerse = cursor.getString(1);
				String verVerse = cursor.getString(2);
				// Each U+FFFD becomes à and each {~} is removed. The lazy lookaround pattern then
				// empties every <n>...</n> pair separately while keeping the tags, so "a<n>1</n>b"
				// becomes "a<n></n>b". Concatenating the result of Html.fromHtml with "" keeps
				// only its plain characters.
				String textVerse = "" + Html.fromHtml(cursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", ""));

				views.setTextViewText(R.id.w_title_verse, bookName + " - " + capVerse + "." + verVerse + ":");
				views.setTextViewText(R.id.w_verse, textVerse);

				Intent intent = new Intent(context, activityClass);
				// These extras come from the chosen array entry, not from the cursor values.
				intent.putExtra("livrow", verse[0]);
				intent.putExtra("capw", verse[1]);
				intent.putExtra("verw", verse[2]);

				// For widget id 5, the request code is 31102 + 5 = 31107.
				PendingIntent pending = PendingIntent.getActivity(context, requestCode + widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.w_widget_click, pending);

				appWidgetManager.updateAppWidget(widgetId, views);
			}
			catch(Exception ignored) {}
			finally
			{
				// These steps run on success, after swallowed exceptions, and after the Error
				// thrown above.
				if(cursor != null) {cursor.close();}
				if(database != null) {database.close();}
			}
        }
    }
}
