package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

/**
 * Hosts three tabs for choosing Bible versions. The last selected tab is kept in the "Options"
 * preferences under "tabselect".
 */
public class LangNewActivity extends AppCompatActivity {

	/**
	 * The pager adapter that will provide fragments for each of the
	 * sections.
	 */
	private LangNewActivity.LangPagerAdapter pagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager viewPager;
	private AdView adView;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private BackupManager backupManager;
	Boolean noAds; 
	Integer themeMode, savedTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    backupManager = new BackupManager(this);
	    
	    prefs = this.getSharedPreferences("Options", MODE_PRIVATE);
	    prefsEditor = prefs.edit();
		noAds = prefs.getBoolean("compra_noads", false);
		savedTab = prefs.getInt("tabselect", 0);
		themeMode = prefs.getInt("modo", 0);
		
		// Mode 0 keeps the manifest theme. Mode 1 or higher swaps in the theme from BookUtils, and
		// this must happen before setContentView so the inflated layout uses it.
		if (themeMode >= 1) {
			setTheme(BookUtils.getThemeResId(themeMode, false));
		}
		
		if (noAds) {
			setContentView(R.layout.activity_lang_new_noads);
		} else {	    
			setContentView(R.layout.activity_lang_new);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (BookUtils.needsWhiteTint(themeMode)) {
			toolbar.setTitleTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
		}
		

		// Create the adapter that will return a fragment for each of the three
		// primary sections of the activity.
		pagerAdapter = new LangNewActivity.LangPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// Mode 1 keeps the theme's own tab background; every other mode paints it white.
		if (themeMode != 1) {
			tabLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
		}
		if (BookUtils.needsWhiteTint(themeMode)) {
			tabLayout.setTabTextColors(android.support.v4.content.ContextCompat.getColorStateList(this, R.color.state_list));
		}
		
		tabLayout.setupWithViewPager(viewPager);
		// The saved tab is restored before the listener below is attached, so restoring it does
		// not write "tabselect" back.
		viewPager.setCurrentItem(savedTab);		
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			/**
			 * This method will be invoked when the current page is scrolled,
			 * either as part of a programmatically initiated smooth scroll or a
			 * user initiated touch scroll.
			 *
			 * @param position Position index of the first page currently being
			 * displayed.
			 * @param positionOffset Value from [0, 1) indicating the offset from the page at position.
			 * @param positionOffsetPixels Value in pixels indicating the offset from position.
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			/**
			 * This method will be invoked when a new page becomes selected.
			 * Animation is not necessarily complete.
			 *
			 * @param position Position index of the new selected page.
			 */
			@Override
			public void onPageSelected(int position) {
				Log.v("Plano: Posicao:", "" + position);
				// commit() writes synchronously, so the chosen tab is on disk before the callback
				// returns.
				prefsEditor.putInt("tabselect", position);
				prefsEditor.commit();
			}

			/**
			 * Called when the scroll state changes. Useful for discovering when the user
			 * begins dragging, when the pager is automatically settling to the current page,
			 * or when it is fully stopped/idle.
			 *
			 * @param state The new scroll state.
			 */
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
        // adView is only looked up when ads are shown and otherwise stays null. The null checks in
        // onResume, onPause and onDestroy depend on this.
        if (!noAds) {
    		// Look up the AdView as a resource and load a request.
    		adView = (AdView) this.findViewById(R.id.adView);
    		AdRequest adRequest = new AdRequest.Builder().build();
    		adView.loadAd(adRequest);
        }		
	}
	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
	/**
	 * A pager adapter that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class LangPagerAdapter extends FragmentPagerAdapter {

		public LangPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each tab's fragment gets position + 1 as its section number. Tab 0 therefore gets 1, the
		 * only section for which VersionListFragment2 adds its menu.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = VersionListFragment2
						.newInstance(position + 1);
				break;
			case 1:
				fragment = VersionsFragment
						.newInstance(position + 1);				
				break;
			case 2:
				fragment = NivLiveDownloadFragment
				.newInstance(position + 1);
				break;
			}
			return fragment;
		}

		/**
		 * Must match the cases in both switches. A position with no case yields a null fragment
		 * and a null title.
		 */
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = null;
			switch (position) {
			case 0:
				title = getString(R.string.lang_slide1);
				break;
			case 1:
				title = getString(R.string.lang_slide2);
				break;
			case 2:
				title = getString(R.string.lang_slide3);
				break;
			}
			return title;
		}
	}

}
