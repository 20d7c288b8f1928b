/*
 * Builds a settings screen whose switches, seek bars and lists write their values both to the
 * default shared preferences (under NEW_ keys, persisted by the preference framework) and, through
 * the shared change listener, to a private "Options" file under the older key names as ints and
 * floats. After each write to "Options", BackupManager.dataChanged is called so the backup service
 * schedules a backup. On the fragment's first run, guarded by the nova_config flag, the older
 * "Options" values are copied into the NEW_ keys before the preference XML is inflated, so the
 * widgets open showing them. The static prefs, prefsEditor and backupManager are shared state,
 * reassigned by the activity, the fragment and the listener; the click handlers use whichever
 * assignment ran last. The fragment also picks an ad or no-ad layout from the compra_noads flag
 * and handles the results of two restore-purchase activities.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.log.BillingLog;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomListPreference;
import com.pelnevio.bibleoffline_pt_ra.android.resources.SeekBarPreference;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

/**
 * Hosts the preference headers and GeneralPreferenceFragment; two panes are used only on
 * extra-large screens, and only the two fragment classes whitelisted in isValidFragment may be
 * shown.
 */
public class SettingsActivity extends SettingsBaseActivity {

    /**
     * Static so the anonymous listener and the nested fragment can reach it; each entry point
     * reassigns it to the "Options" file.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    /**
     * Reassigned together with prefs; dataChanged is called on it after every commit to "Options".
     */
    private static BackupManager backupManager;

    /**
     * Snapshot of the "modo" int read in onCreate, 0 when the key is absent.
     */
    Integer modoSetting;

    /**
     * Whether the device has an extra-large screen.
     */
    private static boolean isXLargeScreen(Context context) {
        // Masks the size bits of screenLayout and compares them; for example a large screen is
        // below XLARGE and yields false, so only extra-large layouts give true.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * A preference value change listener that stores the new value in the
     * "Options" preferences and updates the preference's summary.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        // Runs before the framework stores a new value; the key checks below are independent ifs,
        // and the instanceof chain after them runs for every preference as well.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Used for the numeric parses and list lookups below; the Boolean casts assume the
            // NEW_modo, NEW_sort and similar keys come from two-state preferences.
            String stringValue = value.toString();
            // Rebuilt from the preference's own context so the listener works no matter which
            // component last set the static fields.
            backupManager = new BackupManager(preference.getContext());

            prefs = preference.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();


            // Switching NEW_modo on stores modo=1; switching it off stores the value saved under
            // modo2 (0 when absent), e.g. modo2=3 gives modo=3.
            if (preference.getKey().contentEquals("NEW_modo")) {

                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("modo", 0));
                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("modo", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    int modo2 = prefs.getInt("modo2", 0);
                    prefsEditor.putInt("modo", modo2);
                }
                // commit stores the value before the new activity starts, so its onCreate reads
                // the updated modo into modoSetting.
                prefsEditor.commit();
                backupManager.dataChanged();

                // Opens a fresh SettingsActivity straight on GeneralPreferenceFragment, with no
                // header list and no transition animation, so the screen is rebuilt under the new
                // modo value.
                Intent i = new Intent(preference.getContext(), SettingsActivity.class);
                i.putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT, GeneralPreferenceFragment.class.getName());
                i.putExtra(SettingsActivity.EXTRA_NO_HEADERS, true);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                preference.getContext().startActivity(i);
            }

            // Boolean-to-int mapping shared by sort, power, full, rtitulos, rinvite and rfab: on
            // stores 1, off stores 0, logging the stored int before and after.
            if (preference.getKey().contentEquals("NEW_sort")) {
                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("sort", 0));
                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("sort", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("sort", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("sort", 0));
            }

            if (preference.getKey().contentEquals("NEW_power")) {
                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("power", 0));
                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("power", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("power", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("power", 0));
            }

            if (preference.getKey().contentEquals("NEW_full")) {
                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("full", 0));
                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("full", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("full", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("full", 0));
            }

            // Besides the flag, the switch subscribes to or unsubscribes from the "verseday"
            // Firebase Messaging topic, so push delivery follows it.
            if (preference.getKey().contentEquals("NEW_pushdayF")) {
                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("pushdayF", 0));
                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    FirebaseMessaging.getInstance().subscribeToTopic("verseday");
                    prefsEditor.putInt("pushdayF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("verseday");
                    prefsEditor.putInt("pushdayF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("pushdayF", 0));
            }

            if (preference.getKey().contentEquals("NEW_rtitulos")) {
                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("rtitulos", 0));
                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("rtitulos", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("rtitulos", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("rtitulos", 0));
            }

            if (preference.getKey().contentEquals("NEW_rinvite")) {
                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("rinvite", 0));
                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("rinvite", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("rinvite", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("rinvite", 0));
            }

            if (preference.getKey().contentEquals("NEW_rfab")) {
                Log.v("SettingsActivity", "TAG Antigo = " + prefs.getInt("rfab", 0));
                if ((Boolean) value) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("rfab", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("rfab", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = " + prefs.getInt("rfab", 0));
            }

            // The seek bar value arrives as text and is parsed as a float, e.g. "22" stores
            // fonte=22.0; text that is not a number throws NumberFormatException.
            if (preference.getKey().contentEquals("NEW_fonte")) {
                // update the changed Preference
                preference.setSummary(preference.getContext().getString(R.string.fontem) + ": " + stringValue);
                Log.v("SettingsActivity", "TAG Mudando Fonte = " + stringValue);
                prefsEditor.putFloat("fonte", Float.valueOf(stringValue));
                prefsEditor.commit();
                backupManager.dataChanged();

            }

            // Parsed as an Integer, so a value such as "1.5" would throw instead of being stored.
            if (preference.getKey().contentEquals("NEW_espac")) {
                preference.setSummary(preference.getContext().getString(R.string.config_espac_m) + ": " + stringValue);
                Log.v("SettingsActivity", "TAG Mudando Espaço = " + stringValue);
                prefsEditor.putInt("espac", Integer.valueOf(stringValue));
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            // findIndexOfValue gives -1 when the value is not one of the entry values; the summary
            // is then cleared and nothing is written.
            if (preference instanceof ListPreference) {
                Log.v("SettingsActivity", "Entrei na ListPreference");
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Stores the position, not the value: choosing the third entry writes
                // fonte_tipo=2. The migration in onCreate writes that index back as the value
                // string, so the two agree only while each entry value equals its own index.
                if ((preference).getKey().contentEquals("NEW_fonte_tipo")) {
                    int index = listPreference.findIndexOfValue(stringValue);
                    // Set the summary to reflect the new value.
                    preference.setSummary(
                            index >= 0
                                    ? listPreference.getEntries()[index]
                                    : null);
                    if (index >= 0) {
                        prefsEditor.putInt("fonte_tipo", index);
                        prefsEditor.commit();
                        backupManager.dataChanged();
                    }
                } else {
                    // Of the keys bound in onCreateView, NEW_speed_tipo reaches this branch; its
                    // value itself is parsed, e.g. "1.5" stores speed_tipo=1.5f.
                    Log.v("SettingsActivity", "Entrei na Speed " + value);
                    int index = listPreference.findIndexOfValue(stringValue);
                    // Set the summary to reflect the new value.
                    preference.setSummary(
                            index >= 0
                                    ? listPreference.getEntries()[index]
                                    : null);
                    if (index >= 0) {
                        prefsEditor.putFloat("speed_tipo", Float.parseFloat(value.toString()));
                        prefsEditor.commit();
                        backupManager.dataChanged();
                    }

                }


            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    // Returns null when the URI cannot be resolved, which the next check turns
                    // into an empty summary.
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.

                        preference.setSummary(ringtone.getTitle(preference.getContext()));
                    }
                }

            } else if (preference instanceof CustomListPreference) {

                // Only the summary changes here; nothing is written to "Options" from this branch.
                CustomListPreference listPreference = (CustomListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                // Set the summary to reflect the new value.

                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            }

            // Returning true lets the framework persist the new value under its NEW_ key and
            // update the widget; false would reject the change.
            return true;
        }
    };


    /**
     * Attaches the shared change listener to the given preference.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Points the shared fields at this activity's "Options" file before any fragment uses
        // them.
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        modoSetting = prefs.getInt("modo", 0);
        setupActionBar();
    }

    /**
     * Shows the Up button in the action bar, if there is one.
     */
    private void setupActionBar() {
        // Null when the theme supplies no action bar, in which case no Up button is shown.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The superclass gets first chance at the Up item; navigateUpFromSameTask runs only when
        // it did not handle it.
        if (item.getItemId() == android.R.id.home) {
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Two panes only when isXLargeScreen is true; smaller screens show headers and fragment
        // one at a time.
        return isXLargeScreen(this);
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // The header list comes from the pref_headers XML resource.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }


    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two names may be loaded through EXTRA_SHOW_FRAGMENT, which the restart intent
        // in the listener depends on; any other name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName) || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBackPressed() {
        // modoSetting was set in onCreate, so the unboxing here does not see null; both values
        // lead to the default back behaviour.
        if (modoSetting == 1) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        /**
         * Assigned only when the ad layout is used; stays null after a no-ads purchase.
         */
        private com.google.android.gms.ads.AdView adView;
        View adContainer;
        Boolean purchasedNoAds;
        /**
         * Set true by any successful restore result, so a later failing result for the other
         * request shows no failure message; reset in onCreateView.
         */
        Boolean restorePurchased;
        /**
         * Mirrors the nova_config flag; false means the one-time migration has not yet run.
         */
        Boolean novaConfig;
        /**
         * These three are looked up in onCreateView, after the XML has been inflated in onCreate.
         */
        CustomListPreference modo2Pref;
        SeekBarPreference fontSizePref;
        SeekBarPreference spacingPref;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Re-points the shared fields at this fragment's activity before the migration writes
            // through them.
            backupManager = new BackupManager(getActivity());
            prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // Editor for the default preferences, where the preference widgets read and store
            // their NEW_ keys.
            final SharedPreferences.Editor prefsNormal = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();


            purchasedNoAds = prefs.getBoolean("compra_noads", false);
            novaConfig = prefs.getBoolean("nova_config", false);

            // Copies the old "Options" values into the default preferences once
            if (!novaConfig) {
                Log.v("SettingsActivity", "Sou nova config");

                // modo maps to true only when it equals 1 (modo=2 gives false), while the int
                // flags below map 0 to false and any other value to true.
                if (prefs.getInt("modo", 0) == 1) {
                    prefsNormal.putBoolean("NEW_modo", true);
                } else {
                    prefsNormal.putBoolean("NEW_modo", false);
                }

                if (prefs.getInt("sort", 0) == 0) {
                    prefsNormal.putBoolean("NEW_sort", false);
                } else {
                    prefsNormal.putBoolean("NEW_sort", true);
                }

                int power = prefs.getInt("power", 0);
                Log.v("SettingsActivity", "Modo Power default = " + power);

                if (power == 0) {
                    prefsNormal.putBoolean("NEW_power", false);
                } else {
                    prefsNormal.putBoolean("NEW_power", true);
                }

                int full = prefs.getInt("full", 0);
                Log.v("SettingsActivity", "Modo full screen default = " + full);

                if (full == 0) {
                    prefsNormal.putBoolean("NEW_full", false);
                } else {
                    prefsNormal.putBoolean("NEW_full", true);
                }

                int push = prefs.getInt("pushdayF", 0);
                Log.v("SettingsActivity", "Modo Push default = " + push);

                if (push == 0) {
                    prefsNormal.putBoolean("NEW_pushdayF", false);
                } else {
                    prefsNormal.putBoolean("NEW_pushdayF", true);
                }

                int rtit = prefs.getInt("rtitulos", 0);
                Log.v("SettingsActivity", "Modo Rtitles default = " + rtit);

                if (rtit == 0) {
                    prefsNormal.putBoolean("NEW_rtitulos", false);
                } else {
                    prefsNormal.putBoolean("NEW_rtitulos", true);
                }

                int rinvite = prefs.getInt("rinvite", 0);
                Log.v("SettingsActivity", "Modo Button Invite default = " + rinvite);

                if (rinvite == 0) {
                    prefsNormal.putBoolean("NEW_rinvite", false);
                } else {
                    prefsNormal.putBoolean("NEW_rinvite", true);
                }

                int rfab = prefs.getInt("rfab", 0);
                Log.v("SettingsActivity", "Modo Button Rfab default = " + rfab);

                if (rfab == 0) {
                    prefsNormal.putBoolean("NEW_rfab", false);
                } else {
                    prefsNormal.putBoolean("NEW_rfab", true);
                }

                int tipo = prefs.getInt("fonte_tipo", 0);
                Log.v("SettingsActivity", "Modo Fonte Tipo default = " + tipo);

                // The index is stored as text, e.g. fonte_tipo=3 becomes "3", matching the string
                // value type list preferences use.
                if (tipo >= 0) {
                    prefsNormal.putString("NEW_fonte_tipo", String.valueOf(tipo));
                }

                // Defaults to 18 when absent, matching the default read in onCreateView; the cast
                // truncates, so 18.7 becomes 18.
                float size = prefs.getFloat("fonte", 18);
                Log.v("SettingsActivity", "Modo Fonte Size default = " + size);

                prefsNormal.putInt("NEW_fonte", (int) size);

                int spacing = prefs.getInt("espac", 0);
                Log.v("SettingsActivity", "Modo Fonte Espaco default = " + spacing);
                prefsNormal.putInt("NEW_espac", spacing);

                // The copied values are committed before nova_config is set, so if the process
                // stops in between the migration simply runs again; both happen before the XML is
                // inflated, so the widgets load the migrated values.
                prefsNormal.commit();

                prefsEditor.putBoolean("nova_config", true);
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            // Load the general preferences from an XML resource
            addPreferencesFromResource(R.xml.pref_general);

            // Needed for this fragment's onOptionsItemSelected to receive the home item.
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Home from the fragment opens the main activity directly instead of navigating up.
            if (item.getItemId() == android.R.id.home) {
                startActivity(new Intent(getActivity(), YourAppMainActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Re-points the shared fields again; the click handlers below use these editors.
            backupManager = new BackupManager(getActivity());
            prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();


            purchasedNoAds = prefs.getBoolean("compra_noads", false);
            novaConfig = prefs.getBoolean("nova_config", false);
            // Cleared each time the view is built, so the failure-message rule in onActivityResult
            // starts fresh.
            restorePurchased = false;

            // Chooses the layout from the stored purchase flag; only the ad layout builds and
            // loads a default AdRequest. The returned view replaces PreferenceFragment's default,
            // so each layout has to hold the list view with id android.R.id.list that the fragment
            // fills.
            if (!purchasedNoAds) {
                adContainer = inflater.inflate(R.layout.ad_config, container,
                        false);

                adView = (com.google.android.gms.ads.AdView) adContainer.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            } else {
                adContainer = inflater.inflate(R.layout.ad_config_noads, container,
                        false);
            }

            // The listener is not called for values already stored, so the summary and slider
            // position are set here from NEW_fonte, defaulting to 18 like the migration.
            fontSizePref = (SeekBarPreference) findPreference("NEW_fonte");
            int currentFontSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("NEW_fonte", 18);
            fontSizePref.setSummary(getString(R.string.fontem) + ": " + currentFontSize);
            fontSizePref.setDefaultValue(currentFontSize);
            fontSizePref.setCurrentValue(currentFontSize);

            spacingPref = (SeekBarPreference) findPreference("NEW_espac");
            // Same setup for spacing, defaulting to 0 as in the migration.
            int currentSpacing = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("NEW_espac", 0);
            spacingPref.setSummary(getString(R.string.config_espac_m) + ": " + currentSpacing);
            spacingPref.setDefaultValue(currentSpacing);
            spacingPref.setCurrentValue(currentSpacing);

            // The summary is the temaCores entry at the modo index, e.g. modo=1 shows the second
            // colour; a modo beyond the array length would throw ArrayIndexOutOfBoundsException.
            modo2Pref = (CustomListPreference) findPreference("NEW_modo2");
            int tema = prefs.getInt("modo", 0);
            String[] themeColours = getResources().getStringArray(R.array.temaCores);
            modo2Pref.setSummary(themeColours[tema]);

            // Every key here shares the one static listener; NEW_modo2 is not bound, so its
            // summary changes only when this view is rebuilt.
            bindPreferenceSummaryToValue(findPreference("NEW_modo"));
            bindPreferenceSummaryToValue(findPreference("NEW_sort"));
            bindPreferenceSummaryToValue(findPreference("NEW_power"));
            bindPreferenceSummaryToValue(findPreference("NEW_full"));
            bindPreferenceSummaryToValue(findPreference("NEW_pushdayF"));
            bindPreferenceSummaryToValue(findPreference("NEW_rtitulos"));
            bindPreferenceSummaryToValue(findPreference("NEW_rinvite"));
            bindPreferenceSummaryToValue(findPreference("NEW_rfab"));
            bindPreferenceSummaryToValue(findPreference("NEW_fonte_tipo"));
            bindPreferenceSummaryToValue(findPreference("NEW_fonte"));
            bindPreferenceSummaryToValue(findPreference("NEW_espac"));
            bindPreferenceSummaryToValue(findPreference("NEW_speed_tipo"));


            // Opens the main activity with classw="lang" in its extras.
            findPreference("NEW_versoes").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), YourAppMainActivity.class);
                    i.putExtra("classw", "lang");
                    getActivity().startActivity(i);
                    return true;
                }

            });

            // Removes the reading-plan keys from "Options" in one commit, notifies the backup
            // service and then opens the main activity with classw="plano"; every possible
            // prefsEditor writes to that same file.
            findPreference("NEW_zeraplano").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Clear the reading plan state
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

                    Intent i = new Intent(getActivity(), YourAppMainActivity.class);
                    i.putExtra("classw", "plano");
                    getActivity().startActivity(i);
                    return true;
                }

            });

            // Starts both restore activities one after another with separate request codes; each
            // result arrives on its own in onActivityResult.
            findPreference("NEW_restore_purchase").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent purchase = new Intent(getActivity(), RestorePurchaseActivity.class);
                    startActivityForResult(purchase, 2013);

                    Intent purchase_niv = new Intent(getActivity(), com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.RestorePurchaseActivity.class);
                    startActivityForResult(purchase_niv, 2016);
                    return true;
                }

            });

            // Below API level 23 the speed list is removed from its audio category and the
            // category from the screen; the listener bound above stays attached but the preference
            // is no longer shown.
            if (Build.VERSION.SDK_INT < 23) {

                ListPreference PREF_SPEED = (ListPreference) findPreference("NEW_speed_tipo");
                PreferenceScreen screen = (PreferenceScreen) findPreference("preferenceScreen");
                PreferenceCategory categoryAudio = (PreferenceCategory) findPreference("category_audio");
                categoryAudio.removePreference(PREF_SPEED);
                screen.removePreference(categoryAudio);
            }

            return adContainer;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A failure message shows only while no restore has succeeded: OK for 2013 then a
            // cancel for 2016 shows just the success, while a failure arriving first is still
            // shown before a later success.
            super.onActivityResult(requestCode, resultCode, data);
            BillingLog.log("Entrei");
            if (2013 == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    restorePurchased = true;
                    showNoAdsRestored();
                } else {
                    if (!restorePurchased) {
                        showRestoreFailed();
                    }
                }
            }

            if (2016 == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    restorePurchased = true;
                    showNivRestored();
                } else {
                    if (!restorePurchased) {
                        showNivRestoreFailed();
                    }
                }
            }

        }


        /**
         * Sets compra_noads so the next onCreateView inflates the no-ad layout; getView is
         * non-null here because the view was built before either restore activity was started.
         */
        private void showNoAdsRestored() {
            prefsEditor.putBoolean("compra_noads", true);
            prefsEditor.commit();
            backupManager.dataChanged();

            BillingLog.log("Purchased restored");

            Snackbar.make(getView(), "Ads: " + getString(R.string.restore_purchase_config), Snackbar.LENGTH_LONG).show();
        }

        /**
         * Logs and shows the shared failure text without changing any stored flag.
         */
        private void showRestoreFailed() {
            BillingLog.log("Failed to restore purchase");
            Snackbar.make(getView(), getString(R.string.restore_purchase_no_config), Snackbar.LENGTH_LONG).show();
        }

        /**
         * Sets the compra_niv flag in "Options", backs it up and confirms with a long Snackbar.
         */
        private void showNivRestored() {
            prefsEditor.putBoolean("compra_niv", true);
            prefsEditor.commit();
            backupManager.dataChanged();
            BillingLog.log("Purchased restored NIV");
            Snackbar.make(getView(), "NIV Live Audio: " + getString(R.string.restore_purchase_config), Snackbar.LENGTH_LONG).show();
        }

        /**
         * Same failure handling as showRestoreFailed, for the 2016 request.
         */
        private void showNivRestoreFailed() {
            BillingLog.log("Failed to restore purchase");
            Snackbar.make(getView(), getString(R.string.restore_purchase_no_config), Snackbar.LENGTH_LONG).show();
        }

    }


}
