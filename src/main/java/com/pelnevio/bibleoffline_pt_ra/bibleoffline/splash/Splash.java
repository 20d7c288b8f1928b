/*
 * Shows the splash layout, zeroes two stored size counters and initializes BookUtils on the UI
 * thread. A worker thread then waits out the delay, closes the splash and, unless skipMain is set
 * by then, opens YourAppMainActivity with the extras this activity was started with.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

/**
 * Shows the splash layout for up to two seconds,
 * then opens the main screen.
 */
public class Splash extends Activity
{
    protected boolean running = true;
    public boolean skipMain = false;
	/**
	 * Milliseconds; the loop counts this down in 100 ms sleeps, so 2000 means at most 20 sleeps.
	 */
	protected int splashDelay = 2000;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private BackupManager backupManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.splash);
        backupManager = new BackupManager(this);

		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putInt("backstackkey_size", 0);
		prefsEditor.putInt("tfragment_size", 0);
		// commit writes both zeros synchronously, so they are stored before BookUtils.init runs
		// and before the thread starts.
		prefsEditor.commit();

		BookUtils.init();

		Thread splashTread = new Thread()
		{
			@Override
			public void run()
			{
				int waited = 0;
				try
				{
					// Wait in 100 ms steps until the delay has passed or running is cleared
					while(running && (waited < splashDelay))
					{
						sleep(100);
						if(running) {waited += 100;}
					}
				}
				catch(InterruptedException e) {}
				finally
				{
					// The finally block also runs after an InterruptedException, so an interrupted
					// wait still closes the splash and, unless skipMain is true, opens the main
					// screen.
					finish();

					if(!skipMain)
					{
						Log.v(getClass().getSimpleName().toString(), "Iniciei Splash");
						Bundle extras = getIntent().getExtras();
						Intent i = new Intent(getApplicationContext(), YourAppMainActivity.class);
						if(extras != null) {i.putExtras(extras);}
						startActivity(i);
					}

					interrupt();
				}
			}
		};
		splashTread.start();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}
