/*
 * Tests MapsLocationsActivity, in most cases opened the way the app's action handler starts it. A
 * PreviewDataActivity host is built before each test, routeToMapsLocations starts an intent from
 * it, and that recorded intent builds the screen, followed by two seconds of looper time. Without
 * a fix the pager's first page is an OutdoorMapFragment; after a fix its first page is an
 * IndoorMapFragment for place 1. Marker taps are simulated by calling the map's stored click
 * listener directly. Whether Let's Go starts the route preview or shows a dialog depends on
 * whether fine location permission was granted.
 */
package com.prinelio.client.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.prinelio.client.R;
import com.prinelio.client.data.domain.Site;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.ui.adapter.PagerAdapter;
import com.prinelio.client.ui.routepreview.RoutePreviewActivity;
import com.prinelio.client.util.ActionHandler;
import com.prinelio.stubs.ShadowLocationServiceNative;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Maps & Locations: off site, the outdoor map with a marker per listed site and the Locations list
 * (on a mapped site, that site's indoor map instead); tapping a marker shows the site's bar, whose
 * Let's Go goes to the route preview.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsLocationsTest {

    /**
     * Robolectric records the intents this host starts, so open can take the one that
     * routeToMapsLocations produced.
     */
    private PreviewDataActivity host;

    @Before
    public void startApp() {
        host = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
    }

    /** Opens the screen as the app's "open maps and locations" action does. */
    private MapsLocationsActivity open() {
        // The null and false arguments are passed as they stand, and only the intent this call
        // starts from the host is used.
        ActionHandler.Companion.routeToMapsLocations(host, null, null, false, false);
        // getNextStartedActivity takes the next recorded intent, which builds the screen as the
        // app would have launched it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        MapsLocationsActivity activity = Robolectric.buildActivity(MapsLocationsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private OutdoorMapFragment outdoorMap(MapsLocationsActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Casts the first page to the outdoor map, which fits only in tests that reported no fix.
        return (OutdoorMapFragment) ((PagerAdapter) pager.getAdapter()).getItem(0);
    }

    private OutdoorMapFragment tapFirstMarker(MapsLocationsActivity activity) {
        OutdoorMapFragment fragment = outdoorMap(activity);
        GoogleMap map = fragment.getMap();
        // The marker click listener is read by reflection from the map's onMarkerClickListener
        // field and called with the first marker, standing in for a tap.
        GoogleMap.OnMarkerClickListener listener = ReflectionHelpers.getField(map, "onMarkerClickListener");
        listener.onMarkerClick(map.getMarkers().get(0));
        // One second of looper time lets the site's bar appear before callers read it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return fragment;
    }

    @Test
    public void offSiteShowsTheOutdoorMapAndTheListOfSites() {
        MapsLocationsActivity activity = open();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("Maps", pager.getAdapter().getPageTitle(0));
        assertEquals("Locations", pager.getAdapter().getPageTitle(1));
        // The exact class is compared, so a subclass of the fragment would fail.
        assertEquals(OutdoorMapFragment.class, ((PagerAdapter) pager.getAdapter()).getItem(0).getClass());
        ArrayList<View> rows = new ArrayList<>();
        ((PagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.searchResultList)
                .findViewsWithText(rows, "Prinelio Medical Center", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(rows.isEmpty());
    }

    @Test
    public void onAMappedSiteTheMapsTabIsThatSitesIndoorMap() {
        // The fix is reported before opening, so the screen starts already on a mapped site.
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        MapsLocationsActivity activity = open();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment maps = ((PagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals(IndoorMapFragment.class, maps.getClass());
        // placeId 1 in the fragment's arguments is the site of the fix.
        assertEquals(1, maps.getArguments().getInt("placeId"));
    }

    @Test
    public void onAMappedSiteAnIntentWithoutExtrasStillGivesTheIndoorMapItsSite() {
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        // This intent carries no extras and is built directly rather than through
        // routeToMapsLocations, so the screen must take place 1 from the fix alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsLocationsActivity.class);
        MapsLocationsActivity activity = Robolectric.buildActivity(MapsLocationsActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(1, ((PagerAdapter) pager.getAdapter()).getItem(0).getArguments().getInt("placeId"));
    }

    @Test
    public void tappingASiteMarkerShowsItsBar() {
        MapsLocationsActivity activity = open();
        GoogleMap map = outdoorMap(activity).getMap();
        // The only listed site is a hospital: one marker, at its default building
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(1, ((Site) marker.getTag()).getId());
        // A tolerance of 1e-9 makes this an exact check of the marker's stored latitude.
        assertEquals(33.9061, marker.getPosition().latitude, 1e-9);

        View fragmentView = tapFirstMarker(activity).getView();
        assertEquals("Prinelio Medical Center", ((TextView) fragmentView.findViewById(R.id.poiName)).getText().toString());
        assertEquals("1200 Peachtree Dunwoody Rd, Atlanta, GA 30342",
                ((TextView) fragmentView.findViewById(R.id.poiLocation)).getText().toString());
        // The navigation bar with the name, the location and Let's Go must be visible after the
        // tap.
        assertEquals(View.VISIBLE, fragmentView.findViewById(R.id.mapNavigationBar).getVisibility());
    }

    @Test
    public void letsGoOffSiteOpensTheRoutePreview() {
        // Fine location is granted before opening; the next test leaves it ungranted to reach the
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsLocationsActivity activity = open();
        tapFirstMarker(activity).getView().findViewById(R.id.letsGoButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutePreviewActivity.class.getName(), started.getComponent().getClassName());
        // The route preview gets placeId 1, the id of the tapped marker's site.
        assertEquals(1, started.getIntExtra("placeId", 0));
    }

    @Test
    public void letsGoWithoutLocationPermissionExplainsInstead() {
        MapsLocationsActivity activity = open();
        tapFirstMarker(activity).getView().findViewById(R.id.letsGoButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // No activity may start without the permission.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The newest dialog must be showing, and its decor view is searched for the "Location is
        // off" title.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> title = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(title, "Location is off", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(title.isEmpty());
    }
}
