/*
 * Runs the route preview screen under Robolectric, off site and on site. Before each test
 * ServedData.start serves a copy of the bundled data from a temporary folder. After each test the
 * server is stopped and the prinelio.serverUrl system property cleared. The off-site test polls
 * the map in real time until the route's polyline appears, idling the main looper between sleeps,
 * since the directions come from the server. The on-site test seeds the routing shadow with points
 * and entrances, saves a parking spot, and checks the walk texts, the marker and where Start
 * Navigation leads.
 */
package com.prinelio.client.ui.routepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.prinelio.client.R;
import com.prinelio.client.ServedData;
import com.prinelio.client.data.domain.ParkingLocation;
import com.prinelio.client.data.repository.ParkingRepository;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.ui.base.BaseActivity;
import com.prinelio.client.ui.map.IndoorNavActivity;
import com.prinelio.stubs.ShadowLocationServiceNative;
import com.prinelio.stubs.ShadowRoutingService;
import com.prinelio.stubs.server.DataServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Route preview to the Corner Pharmacy from an off-site GPS fix: the destination marker, the
 * directions asked of the server drawn as the route line, and the driving summary. On site, the
 * walk to a place, and Start Navigation going first to the saved parking spot.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePreviewTest {

    /**
     * Gives each test a fresh directory, removed afterwards, to hold the served copy of the data.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set in startServer for every test and stopped in stopServer, so no server outlives its test.
     */
    private DataServer server;

    @Before
    public void startServer() throws Exception {
        server = ServedData.start(temp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the server address property so the next test does not start with this test's
        // value.
        System.clearProperty("prinelio.serverUrl");
    }

    @Test
    public void directionsFromTheServerAreDrawnOnTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(PreviewDataActivity.class).setup();
        // Unlike the on-site fixes, the first argument is -1 and the position is 33.8, -84.35; the
        // route line is later expected to begin exactly there.
        assertTrue(ShadowLocationServiceNative.fix(-1, 0, 0, 0f, 0f, 33.8, -84.35, 5f));

        Intent intent = new Intent(app, RoutePreviewActivity.class).putExtra("placeId", 40);
        RoutePreviewActivity activity = Robolectric.buildActivity(RoutePreviewActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        GoogleMap map = ReflectionHelpers.getField(fragment, "map");
        // A 20-second wall-clock deadline. The sleep gives the server's reply time to arrive, and
        // each idle runs whatever it posted to the main looper. If the deadline passes, the loop
        // just ends and the polyline get(0) below fails.
        long end = System.currentTimeMillis() + 20_000;
        while (map.getPolylines().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The destination marker stands at place 40's coordinates, the same point the route line
        // is expected to end at.
        assertAt(33.9071, -84.3525, map.getMarkers().get(0).getPosition());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // A four-point line whose first point is the fix and whose last is the marker's position.
        assertEquals(4, route.size());
        assertAt(33.8, -84.35, route.get(0));
        assertAt(33.9071, -84.3525, route.get(3));
        String driving = ((TextView) activity.findViewById(R.id.carNavigationText)).getText().toString();
        // The pattern takes any whole number of miles with one decimal and "min" or "mins", so the
        // server's exact figures are not pinned; the first argument puts the actual text in the
        // failure message.
        assertTrue(driving, driving.matches("Drive \\d+\\.\\d mi, \\d+ mins?"));
    }

    @Test
    public void onSiteTheWalkToThePlaceShowsAndStartNavigationGoesToTheSavedSpotFirst() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Each call registers a named point with the routing shadow: ids 1, 1, 1, a map key, map
        // x/y, latitude/longitude and a last float value. The two entrance calls that follow
        // register entrances with the same ids, x/y and latitude/longitude.
        ShadowRoutingService.point(1, 1, 1, "emergency", 300f, 100f, 33.9062, -84.3536, 0f);
        ShadowRoutingService.point(1, 1, 1, "parking", 20f, 20f, 33.9055, -84.3545, 30f);
        ShadowRoutingService.entrance(1, 1, 1, 300f, 10f, 33.9058, -84.3537);
        ShadowRoutingService.entrance(1, 1, 1, 20f, 80f, 33.9057, -84.3544);
        BaseActivity host = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 100f, 100f, 33.906, -84.354, 3f));
        ParkingRepository parking = ReflectionHelpers.getField(host.getBasePresenter(), "parkingRepository");
        // The saved spot uses the same ids, the key "parking" and the 20, 20 of the "parking"
        // point registered above.
        parking.saveParkingLocation(new ParkingLocation(1, 1, 1, "parking", 20f, 20f, 0L));

        Intent intent = new Intent(app, RoutePreviewActivity.class).putExtra("placeId", 22);
        RoutePreviewActivity activity = Robolectric.buildActivity(RoutePreviewActivity.class, intent).setup().get();
        // Each walk is from the nearest entrance, where the place's marker stands
        assertEquals("Walk 90 feet, 1 min", ((TextView) activity.findViewById(R.id.poiWalkingNavigationText)).getText().toString());
        assertEquals("Walk 60 feet, 1 min", ((TextView) activity.findViewById(R.id.parkingNavigationText)).getText().toString());
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        GoogleMap map = ReflectionHelpers.getField(fragment, "map");
        // The marker sits on the first registered entrance's coordinates, not on the emergency
        // point's own 33.9062, -84.3536.
        assertAt(33.9058, -84.3537, map.getMarkers().get(0).getPosition());
        // The parking directions row shows only because a spot was saved before the screen opened.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parkingDirectionContainer).getVisibility());

        activity.findViewById(R.id.startNavigationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndoorNavActivity.class.getName(), started.getComponent().getClassName());
        // Navigation starts toward place 24, not 22, with continueToOutdoorNav set and place 22
        // carried as destPlaceId, so the parking leg comes first and the destination follows.
        assertEquals(24, started.getIntExtra("placeId", 0));
        assertTrue(started.getBooleanExtra("continueToOutdoorNav", false));
        assertEquals(22, started.getIntExtra("destPlaceId", 0));
    }

    /**
     * A 1e-9 tolerance means the coordinates must match all but exactly, not merely be close.
     */
    private static void assertAt(double latitude, double longitude, LatLng point) {
        assertEquals(latitude, point.latitude, 1e-9);
        assertEquals(longitude, point.longitude, 1e-9);
    }
}
