/*
 * Exercises the map screen opened with classw=mapa: one marker and one route point per entry of
 * the trip's string array, trip changes through the spinner and the toolbar menu, and a marker
 * dialog that sends the reader to a verse. map asks the shown fragment's SupportMapFragment for
 * its GoogleMap each time, so every check reads the map of the current trip. settle alternates
 * AppHost.settle with idling the main looper, so checks come after queued map and fragment work.
 * The current trip is read back from the "mapa" preference.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.Toolbar;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /** Each trip's markers and route; trip change by spinner and menu (wrapping); a marker's dialog goes to its verse. */
    @Test
    public void journeysMapMarkersRoutesAndGoToVerse() throws Exception {
        YourAppMainActivity main = (YourAppMainActivity) AppHost.launch("classw=mapa", false);
        settle();
        GoogleMap map = map(main);
        String[] points = main.getResources().getStringArray(R.array.Paulo1);
        assertEquals(points.length, map.getMarkers().size());
        assertEquals(points.length, map.getPolylines().get(0).getPoints().size());
        // The first route's color and the camera zoom are compared with fixed values.
        assertEquals(0xff57ce73, map.getPolylines().get(0).getColor());
        assertEquals(6f, map.getCamera().zoom, 0f);
        // Markers follow the array's order, so marker 0 is the trip's first entry.
        assertEquals("Antioch", map.getMarkers().get(0).getTitle());

        ((Spinner) menu(main).findItem(R.id.mapa_viagem).getActionView().findViewById(R.id.mapa_mode_spinner)).setSelection(2);
        settle();
        assertTrip(main, 2, R.array.Paulo3);
        menu(main).performIdentifierAction(R.id.mapa_avancar, 0);
        settle();
        assertTrip(main, 3, R.array.Paulo4);
        // Advancing past the last trip, 3, wraps to trip 0.
        menu(main).performIdentifierAction(R.id.mapa_avancar, 0);
        settle();
        assertTrip(main, 0, R.array.Paulo1);
        // Going back from trip 0 wraps to trip 3.
        menu(main).performIdentifierAction(R.id.mapa_voltar, 0);
        settle();
        assertTrip(main, 3, R.array.Paulo4);

        // Each entry splits on ";": fields 0, 1 and 2 are the book, chapter and verse stored by
        // the go-to-verse button, 5 the dialog title and 6 its message.
        String[] point = main.getResources().getStringArray(R.array.Paulo4)[1].split(";");
        // The map is fetched again because the trip changed since the first one was read.
        map = map(main);
        assertTrue(map.clickMarker(map.getMarkers().get(1)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(point[5], shadowOf(dialog).getTitle().toString());
        assertEquals(point[6], shadowOf(dialog).getMessage().toString());
        assertEquals(main.getString(R.string.gotoverse), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        assertEquals(point[0], prefs.getString("livro", null));
        assertEquals(Integer.parseInt(point[1]), prefs.getInt("cap", 0));
        assertEquals(Integer.parseInt(point[2]), prefs.getInt("ver", 0));
        // After the verse is chosen, the main container shows MainFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
    }

    private static void assertTrip(YourAppMainActivity main, int trip, int points) throws Exception {
        assertEquals(trip, main.getSharedPreferences("Options", 0).getInt("mapa", -1));
        // Only the marker count is compared with the trip's array length.
        assertEquals(main.getResources().getStringArray(points).length, map(main).getMarkers().size());
    }

    /** The map of the shown MapFragment, as its own getMapAsync hands it over. */
    private static GoogleMap map(YourAppMainActivity main) throws Exception {
        // A one-element array lets the anonymous callback hand the map out; it stays null if the
        // callback has not run when settle returns.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        settle();
        return map[0];
    }

    private static android.view.Menu menu(Activity main) {
        // The toolbar is android.widget.Toolbar; its menu holds the trip spinner and the forward
        // and back items.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static void settle() throws InterruptedException {
        // Ten rounds, each idling the main looper 100 ms, about one second of looper time in all.
        for (int i = 0; i < 10; i++) {
            AppHost.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
