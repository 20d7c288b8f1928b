/*
 * Displays one trip on a Google Map as numbered markers joined by a route line, and lets a marker
 * open its linked verse in MainFragment. The current trip index is kept in the "mapa" preference.
 * onCreateView reads it, and setUpMap takes the trip's camera settings from R.array.viagem and its
 * points from the resource at the same index of pointArrayIds. Switching trips, by the toolbar
 * spinner or by the back and forward menu items, writes the new index and replaces this fragment
 * with a fresh MapFragment that reads it again. The inflated layout is held in a static field and
 * reused across instances, and an ad banner is loaded unless the no-ads purchase flag is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.map;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapFragment extends Fragment implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
	/**
	 * markers[i] is the map marker built from pointData[i]; onMarkerClick relies on this shared
	 * index.
	 */
	Marker[] markers;
	Drawable[] markerIcons;
	Spinner tripSpinner;
	String[] trips;
	String[] pointData;
	/**
	 * Holds the split snippet of the last clicked marker; the dialog's go-to-verse button reads it
	 * later.
	 */
	String[] selectedMarkerData;
	String bibleVersion;
	Boolean adsRemoved;
	Boolean firstRun;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;
	private Menu menu;
	/**
	 * currentTrip indexes both R.array.viagem and pointArrayIds.
	 */
	Integer currentTrip;
	Integer tripCount;
	Integer mode;
	/**
	 * A 0/1 flag: onResume sets it to 0 and the menu arrows set it to 1, and the spinner listener
	 * reloads only while it is 0.
	 */
	Integer navigating;
	private AdView mAdView;
	private ViewGroup container;
	
	//Cada índice terá o ID de um array. Ordem de acordo com o do array de viagens em strings.
	int[] pointArrayIds = { R.array.Paulo1, R.array.Paulo2, R.array.Paulo3,
			R.array.Paulo4 };

	/**
	 * Instance method that builds a separate MapFragment and stores text under the "MAPA_FRAGMENT"
	 * argument key.
	 */
	public MapFragment newInstance(String text) {
		// cria o fragment
		MapFragment fragment = new MapFragment();
		// define parâmetros
		Bundle args = new Bundle();
		args.putString("MAPA_FRAGMENT", text);
		fragment.setArguments(args);

		// pronto, retorna
		return fragment;
	}

	// Marker Icons
	int[] markerIconIds = { R.drawable.marker1, R.drawable.marker2,
			R.drawable.marker3, R.drawable.marker4, R.drawable.marker5,
			R.drawable.marker6, R.drawable.marker7, R.drawable.marker8,
			R.drawable.marker9, R.drawable.marker10, R.drawable.marker11,
			R.drawable.marker12, R.drawable.marker13, R.drawable.marker14,
			R.drawable.marker15, R.drawable.marker16, R.drawable.marker17,
			R.drawable.marker18, R.drawable.marker19, R.drawable.marker20,
			R.drawable.marker21, R.drawable.marker22, R.drawable.marker23,
			R.drawable.marker24, R.drawable.marker25, R.drawable.marker26,
			R.drawable.marker27, R.drawable.marker28, R.drawable.marker29,
			R.drawable.marker30, R.drawable.marker31, R.drawable.marker32,
			R.drawable.marker33, R.drawable.marker34, R.drawable.marker35,
			R.drawable.marker36, R.drawable.marker37, R.drawable.marker38,
			R.drawable.marker39, R.drawable.marker40, };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		// Clears the navigation flag and redraws the map each time the fragment resumes.
		navigating=0;
		refresh();
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	// Start mapview caching layout trick
	private static View cachedView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		backupManager = new BackupManager(getActivity());
		// prepara as preferencias
		preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// Trip index shown by this instance; menu navigation changes it only through the
		// preference and a new fragment.
		currentTrip = preferences.getInt("mapa", 0);
		tripCount = getResources().getStringArray(R.array.viagem).length;
		adsRemoved = preferences.getBoolean("compra_noads",false);
		firstRun = preferences.getBoolean("config_first",false);
		bibleVersion = preferences.getString("versaob",getString(R.string.versaob));
		mode = preferences.getInt("modo", 0);
		// herarquia da inflação
		this.container = container;

		//Registra fragment aberto
		int tfragment_size = preferences.getInt("tfragment_size", 0);
		// Same opened-fragment registry as the other fragments: writes this class name at index
		// tfragment_size, then increments the size.
		preferencesEditor.putString("tfragment_" + tfragment_size, this.getClass().getSimpleName().toString());
		preferencesEditor.putInt("tfragment_size", tfragment_size + 1);
		preferencesEditor.commit();
		
		//Evitar erro ao inflar
        if (cachedView != null) {
            // cachedView is static, so a view from an earlier MapFragment may still be attached;
            // it is detached first, since a view can have only one parent.
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null)
                parent.removeView(cachedView);
        }
        // The no-ads layout is used when the purchase flag is set; if inflation throws because the
        // map fragment already exists, cachedView keeps the earlier view.
        try {
          if (!adsRemoved) cachedView = inflater.inflate(R.layout.main_mapas, container, false);
          else cachedView = inflater.inflate(R.layout.main_mapas_noads, container, false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }
	//Fim evitar erro inflar
	
	refresh();
	
    //Mostrando anúncios
	if (!adsRemoved) {
		try {
			// If the layout has no adView, the lookup yields null and the exception from loadAd is
			// only logged.
			mAdView = (AdView) cachedView.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			Log.v("Teste", e.toString());
		}
	}
	
	// ActionBar
	getActivity().setTitle("");
	// The same static view is returned to every instance that reaches this point.
	return cachedView;
}

	private void refresh() {
		// Each refresh requests the map again and rebuilds all markers and the route line.
		setUpMap();
	}

	/**
	 * Carrega o mapa
	 */
	private void setUpMap() {
		((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(
				new OnMapReadyCallback() {

					@Override
					public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
						// clear removes the markers and line of any earlier draw, so repeated
						// refreshes do not stack overlays.
						if (googleMap != null) {
							// Clear map for refreshing
							googleMap.clear();

							// Set up marker icons
							markerIcons = new Drawable[40];
							// Loads all 40 drawables into markerIcons; the markers below take
							// their icons from markerIconIds directly.
							for (int i = 0; i < 40; i++) {
								markerIcons[i] = getResources().getDrawable(
										markerIconIds[i]);
							}

							// get requested trip information
							int currentTrip = MapFragment.this.currentTrip;
							trips = getResources().getStringArray(
									R.array.viagem);
							tripCount = trips.length;
							// Trip strings are ";"-separated, with longitude at index 3, latitude
							// at 4 and zoom at 5; "a;b;c;35.2;31.7;7" centres on latitude 31.7,
							// longitude 35.2 at zoom 7.
							String tripString = trips[currentTrip];

							// parse GeoPoint information
							String[] tripData = tripString.split(";");

							// parse latitude and longitude
							float latitude = Float.valueOf(tripData[4]);
							float longtitude = Float.valueOf(tripData[3]);

							googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(
									latitude, longtitude), Integer
									.valueOf(tripData[5])));

							// Get array of points for trip
							pointData = getResources().getStringArray(
									pointArrayIds[currentTrip]);
							// prepare markers
							int length = pointData.length;
							// markers has one slot per point string, matching pointData's indexes.
							markers = new Marker[length];

							// create line for path
							PolylineOptions routeLine = new PolylineOptions();
							routeLine.color(Color.parseColor("#ff57ce73"));

							// Each point adds a vertex to the route and a marker whose icon is
							// markerIconIds[i], so a trip with more than 40 points would index
							// past that array.
							for (int i = 0; i < length; i++) {
								// Get GeoPoint information
								String[] markerData = pointData[i].split(";");

								// parse latitude and longitude
								latitude = Float.valueOf(markerData[4]);
								longtitude = Float.valueOf(markerData[3]);
								// add to vertex array
								routeLine.add(new com.google.android.gms.maps.model.LatLng(latitude,
										longtitude));
								// place marker
								markers[i] = googleMap.addMarker(new MarkerOptions().position(
										new LatLng(latitude, longtitude))
										.title(markerData[5])
										.snippet(markerData[6]
												+ ";"
												+ markerData[0]
												+ ";"
												+ markerData[1]
												+ ";"

												+ markerData[2])
										.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(markerIconIds[i])));

								// Set marker click listener
								googleMap.setOnMarkerClickListener(MapFragment.this);

							}
							// Draw line in map
							googleMap.addPolyline(routeLine);
						}
					}
				});
	}

	/**
	 * Exibe a popup de marcador do mapa
	 */
	public boolean onMarkerClick(Marker marker) {
		// Finds the clicked marker's index by equality; returning true consumes the click, so the
		// map's default info window and camera move do not run.
		for (int i = 0; i < markers.length; i++) {
			if (marker.equals(markers[i])) {
				String[] markerData = pointData[i].split(";");

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(markers[i].getTitle());
				// Snippet index 0 becomes the message; indexes 1, 2 and 3 are stored as livro, cap
				// and ver when the verse button is pressed.
				selectedMarkerData = markers[i].getSnippet().split(";");
				builder.setMessage(selectedMarkerData[0]);
				builder.setCancelable(false);
				// The positive button only dismisses the dialog.
				builder.setPositiveButton(
						getActivity().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				final CharSequence okButton = getActivity().getString(
						R.string.gotoverse);
				builder.setNegativeButton(okButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Writes the reference to the same "Options" file this fragment
								// uses, then replaces this fragment with MainFragment in its
								// container and adds a back-stack entry.
								SharedPreferences prefs = getActivity().getSharedPreferences(
										"Options", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("cap", Integer.valueOf(selectedMarkerData[2]));
								editor.putInt("ver", Integer.valueOf(selectedMarkerData[3]));
								editor.putString("livro", selectedMarkerData[1]);
								editor.commit();
								getActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(container.getId(), new MainFragment())
								.addToBackStack(null)
								.commit();
							}
						});
				builder.show();

				} // if marker true
		} // for loop
		return true;
	} // onMarkerClick

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
	    inflater.inflate(R.menu.mapa_menu, menu);

		// Preferences and currentTrip are read again here, so the spinner starts on the stored
		// trip.
		try {
			backupManager = new BackupManager(getActivity());
			preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
			preferencesEditor = preferences.edit();
			currentTrip = preferences.getInt("mapa", 0);
		} catch (Exception e) {
		}
		
		tripSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.mapa_viagem))
		.findViewById(R.id.mapa_mode_spinner);
		//Abre com o último mapa acessado
		tripSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Reloads only on a real change: the setSelection(currentTrip) call below
						// matches currentTrip, and after an arrow press navigating is 1.
						if (position != currentTrip && navigating==0) {
							preferencesEditor.putInt("mapa", position);
							preferencesEditor.commit();

							// Recarregar fragment
							getActivity().getSupportFragmentManager()
									.beginTransaction()
									.replace(container.getId(), new MapFragment())
									.addToBackStack(null).commit();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	    
		// Selecting the stored trip leaves the listener's position equal to currentTrip, so
		// opening the menu triggers no reload.
		tripSpinner.setSelection(currentTrip);

		//Mudar cores na mão :/
		if (BookUtils.isDarkMode(mode)) {
			for (int i = 0; i < menu.size(); i++) {
				Drawable drawable = menu.getItem(i).getIcon();
				if (drawable != null) {
					// mutate gives this icon its own drawable state, so the white tint does not
					// alter other users of the same resource.
					drawable.mutate();
					drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(),
							R.color.white), PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.mapa_voltar:
			try {
				// Go to previous map
				if (currentTrip==0) {
					// Going back from the first trip wraps to the last. With 4 trips, 0 becomes 3.
					preferencesEditor.putInt("mapa", tripCount - 1);
					try {
					tripSpinner.setSelection(tripCount - 1);
				preferencesEditor.commit();
					} catch (NullPointerException npe) {
					}
				} else {
					// Otherwise steps back one, for example trip 2 becomes 1, and the spinner is
					// moved to match.
					preferencesEditor.putInt("mapa", currentTrip - 1);
					tripSpinner.setSelection(currentTrip - 1);
					preferencesEditor.commit(); 
				}
				
				// Notifies the backup service after the new index is stored.
				backupManager.dataChanged();
				
				navigating=1;
				
				// Recarregar fragment
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(this.container.getId(), new MapFragment())
						.addToBackStack(null)
						.commit();

			} catch (Exception e) {
			}
			return true;
		case R.id.mapa_avancar:
			try {
				// Advance to next map
				
				if (currentTrip.equals(tripCount - 1)) {
					// With 4 trips, index 3 wraps to 0; Integer.equals compares the boxed value
					// with the autoboxed int.
					preferencesEditor.putInt("mapa", 0);
					tripSpinner.setSelection(0);
					preferencesEditor.commit();
				} else {
					// Otherwise moves up one, for example 1 becomes 2, and the spinner follows.
					preferencesEditor.putInt("mapa", currentTrip + 1);
					tripSpinner.setSelection(currentTrip + 1);
					preferencesEditor.commit();
				}
				
				backupManager.dataChanged();
				
				navigating=1;
				
				// Recarregar fragment
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(this.container.getId(), new MapFragment())
						.addToBackStack(null)
						.commit();
			} catch (Exception e) {
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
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

	@Override
	public void onPause() {
		// Pauses the banner before the fragment pauses; onResume resumes it and onDestroy destroys
		// it.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}
}
