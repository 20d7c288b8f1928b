/*
 * Gives PreferenceActivity screens an app-compat action bar by forwarding lifecycle, title,
 * configuration, content-view and menu calls to an AppCompatDelegate. It also applies the stored
 * theme before a layout resource is set. The preferences, the editor and the BackupManager are
 * static, so every instance shares them. onCreate and each content-view method reload them along
 * with the stored modo value.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;

public abstract class SettingsBaseActivity extends PreferenceActivity {
	
	private AppCompatDelegate delegate;
    /**
     * Static, so every instance shares the latest one; onCreate and each content-view method
     * replace it.
     */
    private static BackupManager backupManager;
    
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor preferencesEditor;
    
    Integer mode;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		backupManager = new BackupManager(this);
		preferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
        mode = preferences.getInt("modo", 0);
		
		// installViewFactory has to run before super.onCreate so the delegate can take over view
		// inflation for this activity.
		getDelegate().installViewFactory();
    	getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    getDelegate().onPostCreate(savedInstanceState);
	}
	
	/**
	* Support library version of {@link Activity#getActionBar}.
	*
	* @return {@link ActionBar}.
	*/
	public ActionBar getSupportActionBar() {
	    return getDelegate().getSupportActionBar();
	}
	
	@Override
	public MenuInflater getMenuInflater() {
	    return getDelegate().getMenuInflater();
	}

	
	@Override
	public void setContentView(int layoutResID) {
		backupManager = new BackupManager(this);
		preferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		mode = preferences.getInt("modo", 0);
        // Only this overload applies a theme: modo 0 keeps the default, and any value of 1 or more
        // is passed with true to BookUtils.getThemeResource. setTheme runs before the delegate
        // inflates the layout, so the chosen theme styles its views.
        if(mode >= 1) {
			this.setTheme(BookUtils.getThemeResource(mode,true));
		}
	    getDelegate().setContentView(layoutResID);
	}
	
	@Override
	public void setContentView(View view) {
		backupManager = new BackupManager(this);
		preferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		mode = preferences.getInt("modo", 0);
	    getDelegate().setContentView(view);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		backupManager = new BackupManager(this);
		preferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		mode = preferences.getInt("modo", 0);
	    getDelegate().setContentView(view, params);
	}
	
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		backupManager = new BackupManager(this);
		preferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		mode = preferences.getInt("modo", 0);
	    getDelegate().addContentView(view, params);
	}

	@Override
	protected void onPostResume() {
	    super.onPostResume();
	    getDelegate().onPostResume();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
	    super.onTitleChanged(title, color);
	    getDelegate().setTitle(title);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    getDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    getDelegate().onDestroy();
	}

	@Override
	public void invalidateOptionsMenu() {
	    getDelegate().invalidateOptionsMenu();
	}
	
	private AppCompatDelegate getDelegate() {
	    if (delegate == null) {
	        // Created lazily with no callback, so the first getDelegate call in onCreate builds it
	        // and every later call reuses that instance.
	        delegate = AppCompatDelegate.create(this, null);
	    }
	    return delegate;
	}
	
}
