/*
 * Builds a settings screen that reads each option from the "Options" shared preferences and shows
 * it in seek bars, checkboxes and a spinner. Each change is written straight back with commit,
 * usually followed by BackupManager.dataChanged to tell the backup service the data changed.
 * onCreateView inflates one of two layouts depending on the "compra_noads" flag, wires every
 * control, and loads a banner ad only when that flag is false; the lifecycle methods then pause,
 * resume and destroy that ad if it exists. Buttons start two purchase-restore activities, whose
 * results come back through onActivityResult, or swap this fragment's container to a language or
 * reading-plan screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.log.BillingLog;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base.BillingBaseFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LanguageFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan.ReadingPlanFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The fragment is its own seek bar listener, so one set of callbacks serves both seek bars and
 * tells them apart by view id.
 */
public class ConfigFragment  extends BillingBaseFragment implements SeekBar.OnSeekBarChangeListener{
	
	Spinner fontSpinner;
	TextView fontSizeValue, spacingValue;
	SeekBar fontSeekBar, spacingSeekBar;
	/**
	 * Working values of the two seek bars; they change as the thumb moves but reach preferences
	 * only when a touch ends.
	 */
	int fontSize = 18, spacing = 0;
	
	private ViewGroup container;
	/**
	 * Copy of compra_noads taken at view creation; it picks both the layout and whether an ad is
	 * loaded, and is not re-read while this view lives.
	 */
	Boolean noAds;
	/**
	 * Stays null when compra_noads is true, which is why each lifecycle method checks it before
	 * use.
	 */
	private AdView adView;
	
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	View configView;
	
	TextView modeLabel, modeValue;
	TextView tempGLabel, tempPLabel;
	TextView spacingGLabel, spacingPLabel;
	TextView sortLabel, sortValue;
	TextView fontTypeLabel;
	TextView powerLabel, powerValue;
	TextView fullLabel, fullValue;
	TextView pushLabel, pushValue;
	TextView titlesLabel, titlesValue;
	TextView inviteLabel, inviteValue;
	TextView fabLabel, fabValue;
	
	/**
	 * Set once either restore request comes back OK; while it is true, a non-OK result from the
	 * other request shows no failure message.
	 */
	Boolean restored; 
	
	private BackupManager backupManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// The application context serves for preferences and BackupManager, and the listeners
		// created below share those objects.
		context = getActivity().getApplicationContext();
		backupManager = new BackupManager(context);
		prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Reset on every view creation, so the restore-result suppression in onActivityResult only spans one
		// view lifetime.
		restored = false;
		noAds = prefs.getBoolean("compra_noads", false);
		
		this.container = container;
		
		// Adds this class's simple name to a numbered list in preferences: with tfragment_size at
		// 3, it writes tfragment_3 and stores 4 as the new size. The counter grows on every view
		// creation, including each re-creation of this same screen.
		int size = prefs.getInt("tfragment_size", 0);
		prefsEditor.putString("tfragment_"+size, this.getClass().getSimpleName().toString());
		size++;
		prefsEditor.putInt("tfragment_size", size);
		prefsEditor.commit();
		
		// The ad view is looked up near the end of this method only in the same !noAds case, so
		// the ads-free layout is never searched for it.
		if(!noAds)
			configView = inflater.inflate(R.layout.config, container, false);
		else
			configView = inflater.inflate(R.layout.config_noads, container, false);
		
		View config_layout = configView.findViewById(R.id.config_layout);
			
		fontSeekBar = (SeekBar) configView.findViewById(R.id.seekBar1);
		fontSeekBar.setOnSeekBarChangeListener(this);
		spacingSeekBar = (SeekBar) configView.findViewById(R.id.seekBarespac);
		spacingSeekBar.setOnSeekBarChangeListener(this);
		
		fontSizeValue = (TextView) configView.findViewById(R.id.textView1);
		spacingValue = (TextView) configView.findViewById(R.id.textViewespac);
		
		modeLabel = (TextView) configView.findViewById(R.id.config_modo);
		modeValue = (TextView) configView.findViewById(R.id.config_modo_m);
		tempGLabel = (TextView) configView.findViewById(R.id.config_temp_g);
		tempPLabel = (TextView) configView.findViewById(R.id.config_temp_p);
		spacingGLabel = (TextView) configView.findViewById(R.id.config_espac_g);
		spacingPLabel = (TextView) configView.findViewById(R.id.config_espac_p);
		sortLabel = (TextView) configView.findViewById(R.id.config_sort);
		sortValue = (TextView) configView.findViewById(R.id.config_sort_m);
		fontTypeLabel = (TextView) configView.findViewById(R.id.config_fonte_type);
		powerLabel = (TextView) configView.findViewById(R.id.config_power);
		powerValue = (TextView) configView.findViewById(R.id.config_power_m);
		fullLabel = (TextView) configView.findViewById(R.id.config_full);
		fullValue = (TextView) configView.findViewById(R.id.config_full_m);
		pushLabel = (TextView) configView.findViewById(R.id.push_full);
		pushValue = (TextView) configView.findViewById(R.id.push_full_m);
		titlesLabel = (TextView) configView.findViewById(R.id.rtitulos_full);
		titlesValue = (TextView) configView.findViewById(R.id.rtitulos_m);
		inviteLabel = (TextView) configView.findViewById(R.id.rinvite_full);
		inviteValue = (TextView) configView.findViewById(R.id.rinvite_m);
		fabLabel = (TextView) configView.findViewById(R.id.rfab_full);
		fabValue = (TextView) configView.findViewById(R.id.rfab_m);
		
		if("en_kjv".equals("pt_ra_paid_partner")) {
			inviteLabel.setVisibility(View.INVISIBLE);
			inviteValue.setVisibility(View.INVISIBLE);
		}
		
		// Devices at API level 10 or lower get an app-specific spinner item layout in place of the
		// platform one.
		int layout = android.R.layout.simple_spinner_item;
        if (Build.VERSION.SDK_INT <= 10) {
            layout = R.layout.simple_2_spinner_item;
        }
        
		fontSpinner = (Spinner) configView.findViewById(R.id.spinnerfonte);
		ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.fonte_arrays, layout);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontSpinner.setAdapter(mAdapter);
		// The listener is attached before setSelection runs below, so it stores whichever index
		// ends up selected back into fonte_tipo.
		fontSpinner.setOnItemSelectedListener(new FontTypeListener());
		
		float fontSizePref = prefs.getFloat("fonte", 18);
		int spacingPref = prefs.getInt("espac", 0);

		int position;
		// Inverts the mapping in onProgressChanged: a stored size of 18 gives rint(8) * 2 = 16,
		// and 16 / 2 + 10 gives 18 again. Sizes below 10 give a negative position, which the seek
		// bar clamps to its minimum.
		position = (int) ((Math.rint(fontSizePref-10) * 2)); 
		int mode = prefs.getInt("modo", 0);
		int sort = prefs.getInt("sort", 0);
		int power = prefs.getInt("power", 0);
		int full = prefs.getInt("full", 0);
		int push = prefs.getInt("pushdayF", 0);
		int rtitulos = prefs.getInt("rtitulos", 0);
		int fonte_tipo = prefs.getInt("fonte_tipo", 0);
		int rinvite = prefs.getInt("rinvite", 0);
		int rfab = prefs.getInt("rfab", 0);
		
		// The selection, progress and check states below are set in code. setProgress calls
		// onProgressChanged when the value differs, which refreshes the labels and working fields,
		// but nothing is written to preferences, because saving happens only in
		// onStopTrackingTouch.
		fontSpinner.setSelection(fonte_tipo);
		fontSeekBar.setProgress(position);
		// Spacing is stored as a step count and shown on a scale five times finer: a stored 3
		// becomes progress 15.
		spacingSeekBar.setProgress(spacingPref*5);
		
		CheckBox modeCheckBox = (CheckBox) configView.findViewById(R.id.checkBox1);
		// The checkboxes share one pattern: any nonzero stored value shows as checked, and a click
		// stores 1 or 0 under its own key, commits at once and signals the backup service.
		if(mode == 0) modeCheckBox.setChecked(false);
		else modeCheckBox.setChecked(true); 
		// Enable or disable Theme
		modeCheckBox.setOnClickListener(new View.OnClickListener() {
			View config_layout = configView.findViewById(R.id.config_layout);
			
		    @Override
		    public void onClick(View v) {
		        
		        CheckBox checkBox = (CheckBox) v;

		        if (checkBox.isChecked() == true) {
		        	prefsEditor.putInt("modo", 1);
		        	
		        } else {
		        	prefsEditor.putInt("modo", 0);
		        }
		        
		        prefsEditor.commit();
				backupManager.dataChanged();
		    }
		});
		
		CheckBox sortCheckBox = (CheckBox) configView.findViewById(R.id.checkBoxSort);
		if(sort == 0) sortCheckBox.setChecked(false);
		else sortCheckBox.setChecked(true); 
		
		sortCheckBox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        
		        CheckBox checkBox = (CheckBox) v;

		        if (checkBox.isChecked() == true) {
		        	prefsEditor.putInt("sort", 1);
		        	
		        } else {
		        	prefsEditor.putInt("sort", 0);
		        }
		        
		        prefsEditor.commit();
				backupManager.dataChanged();
		    }
		});
		
		CheckBox powerCheckBox = (CheckBox) configView.findViewById(R.id.checkBoxpower);
		if(power == 0) powerCheckBox.setChecked(false);
		else powerCheckBox.setChecked(true); 
		powerCheckBox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        
		        CheckBox checkBox = (CheckBox) v;

		        if (checkBox.isChecked() == true) {
		        	prefsEditor.putInt("power", 1);
		        	
		        } else {
		        	prefsEditor.putInt("power", 0);
		        }
		        
		        prefsEditor.commit();
				backupManager.dataChanged();
		    }
		});
		
		// Full Screen mode
		CheckBox fullCheckBox = (CheckBox) configView.findViewById(R.id.checkBoxfull);
		if(full == 0) fullCheckBox.setChecked(false);
		else fullCheckBox.setChecked(true); 
		fullCheckBox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        
		        CheckBox checkBox = (CheckBox) v;

		        if (checkBox.isChecked() == true) {
		        	prefsEditor.putInt("full", 1);
		        	
		        } else {
		        	prefsEditor.putInt("full", 0);
		        }
		        
		        prefsEditor.commit();
				backupManager.dataChanged();
		    }
		});
		
		// Verse of the day push notifications
		CheckBox pushCheckBox = (CheckBox) configView.findViewById(R.id.checkBoxpush);
		if(push == 0) pushCheckBox.setChecked(false);
		else pushCheckBox.setChecked(true); 
		pushCheckBox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        
		        CheckBox checkBox = (CheckBox) v;

		        if (checkBox.isChecked() == true) {
		        	// Subscribes the device to the verseday messaging topic before recording
		        	// pushdayF as 1; unchecking unsubscribes and records 0.
		        	FirebaseMessaging.getInstance().subscribeToTopic("verseday");
		        	prefsEditor.putInt("pushdayF", 1);
		        	prefsEditor.commit();
		        } else {
		        	FirebaseMessaging.getInstance().unsubscribeFromTopic("verseday");
		        	prefsEditor.putInt("pushdayF", 0);
		        	prefsEditor.commit();
		        }
		    }
		});
		
		CheckBox rtitulosCheckBox = (CheckBox) configView.findViewById(R.id.checkBox_rtitulos_full);
		if(rtitulos == 0) rtitulosCheckBox.setChecked(false);
		else rtitulosCheckBox.setChecked(true); 
		
		rtitulosCheckBox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        
		        CheckBox checkBox = (CheckBox) v;

		        if (checkBox.isChecked() == true) {
		        	prefsEditor.putInt("rtitulos", 1);
		        	
		        } else {
		        	prefsEditor.putInt("rtitulos", 0);
		        }
		        
		        prefsEditor.commit();
				backupManager.dataChanged();
		    }
		});
		
		CheckBox rinviteCheckBox = (CheckBox) configView.findViewById(R.id.checkBox_rinvite_full);
		if(rinvite == 0) rinviteCheckBox.setChecked(false);
		else rinviteCheckBox.setChecked(true); 
		
		rinviteCheckBox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        
		        CheckBox checkBox = (CheckBox) v;

		        if (checkBox.isChecked() == true) {
		        	prefsEditor.putInt("rinvite", 1);
		        	
		        } else {
		        	prefsEditor.putInt("rinvite", 0);
		        }
		        
		        prefsEditor.commit();
				backupManager.dataChanged();
		    }
		});
		
		if("en_kjv".equals("pt_ra_paid_partner")) {
			rinviteCheckBox.setVisibility(View.INVISIBLE);
		}
		
		CheckBox rfabCheckBox = (CheckBox) configView.findViewById(R.id.checkBox_rfab_full);
		if(rfab == 0) rfabCheckBox.setChecked(false);
		else rfabCheckBox.setChecked(true); 
		
		rfabCheckBox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        
		        CheckBox checkBox = (CheckBox) v;

		        if (checkBox.isChecked() == true) {
		        	prefsEditor.putInt("rfab", 1);
		        	
		        } else {
		        	prefsEditor.putInt("rfab", 0);
		        }
		        
		        prefsEditor.commit();
				backupManager.dataChanged();
		    }
		});
		
		Button rButton = (Button) configView.findViewById(R.id.button1);
		// The restore button starts both restore activities; their outcomes arrive later in
		// onActivityResult, not here.
		rButton.setOnClickListener(restoreListener);
		if("en_kjv".equals("pt_ra_paid")||"en_kjv".equals("pt_ra_paid_partner")) {
			rButton.setVisibility(View.INVISIBLE);
		}

		Button lButton = (Button) configView.findViewById(R.id.button2);
		lButton.setOnClickListener(languageListener);
		
		Button rPlanButton = (Button) configView.findViewById(R.id.button3);
		rPlanButton.setOnClickListener(resetPlanListener);
		
		// Ads are requested only without the compra_noads flag, matching the ad layout chosen
		// above.
		if(!noAds) {
			adView = (AdView) configView.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		return configView;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) 
	{
		if(seekBar.getId() == R.id.seekBar1) {
			// Two progress steps per font point: progress 16 and 17 both give 16 / 2 + 10 = 18, so
			// the shown size changes on every second step.
			fontSize = (progressValue/2) + 10;
			fontSizeValue.setText(String.valueOf(fontSize));
		} else {
			// Five progress steps per spacing unit with integer division: progress 14 gives 2 and
			// progress 15 gives 3. Any seek bar other than seekBar1 counts as the spacing bar.
			spacing = progressValue/5;
			spacingValue.setText(String.valueOf(spacing));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		// Shows a placeholder when a touch begins; the first onProgressChanged during the drag
		// replaces it with the live value.
		if(seekBar.getId() == R.id.seekBar1)
			fontSizeValue.setText("--");
		else
			spacingValue.setText("--");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		if(seekBar.getId() == R.id.seekBar1) {
			fontSizeValue.setText(String.valueOf(fontSize));
			// Saved with putFloat because onCreateView reads this key back with getFloat; the
			// value is always a whole number here.
			prefsEditor.putFloat("fonte",fontSize);
			prefsEditor.commit();
		} else {
			spacingValue.setText(String.valueOf(spacing));
			prefsEditor.putInt("espac",spacing);
			prefsEditor.commit();
		}
		
		// Runs after either branch, so both seek bars signal the backup service once per release.
		backupManager.dataChanged();
	}
	
	@Override
    public void onPause() {
        // The ad is paused before super.onPause, and in onResume it is resumed only after
        // super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
	
	@Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Inner class, so it can reach the fragment's prefsEditor and backupManager; the stored
	 * position is the one onCreateView later passes to setSelection.
	 */
	public class FontTypeListener implements AdapterView.OnItemSelectedListener {
		
		public FontTypeListener() {
			
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			prefsEditor.putInt("fonte_tipo", pos);
        	prefsEditor.commit();
        	
        	backupManager.dataChanged();
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }

	}
	
	/**
	 * Starts two restore activities one after the other with request codes 2013 and 2016, which
	 * onActivityResult maps to the compra_noads and compra_niv flags.
	 */
	private View.OnClickListener restoreListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	try {
		        Intent intent = new Intent(getActivity(), RestorePurchaseActivity.class);
		        startActivityForResult(intent, 2013);
		        Intent intent2 = new Intent(getActivity(), com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.RestorePurchaseActivity.class);
		        startActivityForResult(intent2, 2016);
	    	} catch (Exception e) {
	    	}
	        
	    }
	};
	
	private View.OnClickListener languageListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	
			// Replaces whatever sits in the parent container passed to onCreateView and adds the
			// change to the back stack, so Back returns to this screen.
			getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new LanguageFragment()).addToBackStack(null).commit();
	    }
	};
	
	private View.OnClickListener resetPlanListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	
	    	// Removing every plan key, including config_first, clears the stored plan; commit
	    	// writes them out before the reading-plan fragment replaces this one.
	    	prefsEditor.remove("plano_inicial_dia");
	    	prefsEditor.remove("plano_inicial_mes");
	    	prefsEditor.remove("plano_inicial_ano");
	    	prefsEditor.remove("plano_final_dia");
	    	prefsEditor.remove("plano_final_mes");
	    	prefsEditor.remove("plano_final_ano");
	    	prefsEditor.remove("plano_cap");
	    	prefsEditor.remove("plano_livro");
	    	prefsEditor.remove("i_plano_r_sel");
	    	prefsEditor.remove("config_first");
	    	prefsEditor.remove("plano_duracao");
	    	prefsEditor.commit();
	    	
			backupManager.dataChanged();
	    	
			getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new ReadingPlanFragment()).addToBackStack(null).commit();
	    }
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);  
	    BillingLog.log("Entrei");
	    // Worked case: if 2013 returns OK, restored becomes true and compra_noads is written; if
	    // 2016 then returns a non-OK result, restoreNivFailed is skipped because restored is
	    // already true. If both return non-OK, both failure messages appear.
	    if (2013 == requestCode) {
	    	getActivity();
			if (Activity.RESULT_OK == resultCode) {      
	           restored = true;
	           restoreNoAdsPurchase();
			}
			else {
				if(!restored)
					onRestoreFailed();
			}
	    }
	    if (2016 == requestCode) {
	    	getActivity();
			if (Activity.RESULT_OK == resultCode) {
				restored = true;
				restoreNivPurchase();
			}
			else {
				if(!restored) restoreNivFailed();
			}
	    }
	}

	/**
	 * The current view keeps its ad layout and banner, since noAds and the layout were fixed in
	 * onCreateView; the new flag shows on the next view creation.
	 */
	private void restoreNoAdsPurchase() {
		prefsEditor.putBoolean("compra_noads", true);
		prefsEditor.commit();
		backupManager.dataChanged();
	
		BillingLog.log("Purchased restored");
		showError("Ads: "+getString(R.string.restore_purchase_config));
	}
	
	private void onRestoreFailed() {
		BillingLog.log("Failed to restore purchase");
		showError(getString(R.string.restore_purchase_no_config));
	}
	
	/**
	 * Same steps as restoreNoAdsPurchase, for the compra_niv flag and its own message prefix.
	 */
	private void restoreNivPurchase() {
		prefsEditor.putBoolean("compra_niv", true);
		prefsEditor.commit();
		backupManager.dataChanged();
	
		BillingLog.log("Purchased restored NIV");
		showError("NIV Live Audio: "+getString(R.string.restore_purchase_config));
	}
		
	private void restoreNivFailed() {
		BillingLog.log("Failed to restore purchase");
		showError(getString(R.string.restore_purchase_no_config));
	}
	
}
