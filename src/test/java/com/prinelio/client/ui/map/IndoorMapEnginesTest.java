/*
 * Exercises IndoorMapActivity together with the shadowed map, positioning and routing classes.
 * openMainLobby opens place 20 and calls ShadowGLSurface.idle, and the tests call it again after
 * every step that touches the map. The screen is driven by clicks, by fixes reported through
 * ShadowLocationServiceNative, or by calling MapViewNative directly. Results are read from log
 * lines under the "Analytics" tag, from events on the default EventBus, from views, or from the
 * ParkingRepository. Two tests first edit the served places.json and reload the manifest data, so
 * the activity is opened only after loadData has succeeded.
 */
package com.prinelio.client.ui.map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.prinelio.client.GZApplication;
import com.prinelio.client.R;
import com.prinelio.client.ServedData;
import com.prinelio.client.data.domain.ParkingLocation;
import com.prinelio.client.data.event.LocationUpdateEvent;
import com.prinelio.client.data.repository.ParkingRepository;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.ips.Location;
import com.prinelio.map.MapViewNative;
import com.prinelio.stubs.ShadowGLSurface;
import com.prinelio.stubs.ShadowLocationServiceNative;
import com.prinelio.stubs.ShadowRoutingService;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The indoor map screen with the engines' stand-ins: the map comes up (onInit), loads the maps the
 * screen asks for (onMapLoaded), takes the user's position from the positioning engine, and saves
 * a parking spot the routing engine finds on the lot.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapEnginesTest {

    /**
     * Opens the screen for place 20 with the name "Main Lobby", which gives each caller a new
     * activity.
     */
    private IndoorMapActivity openMainLobby() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, IndoorMapActivity.class).putExtra("placeId", 20).putExtra("placeName", "Main Lobby");
        IndoorMapActivity screen = Robolectric.buildActivity(IndoorMapActivity.class, intent).setup().get();
        ShadowGLSurface.idle();
        return screen;
    }

    @Test
    public void aChosenLevelIsLoadedAndReported() {
        IndoorMapActivity screen = openMainLobby();
        // The levels button opens the level list, and one second of looper time lets it lay out
        // rows before they are read.
        screen.findViewById(R.id.mapLevelsButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView levels = screen.findViewById(R.id.mapLevels);
        // Only rows already laid out as children are searched, and every row named "Level 2" is
        // clicked.
        for (int i = 0; i < levels.getChildCount(); i++) {
            View level = levels.getChildAt(i);
            if (((TextView) level.findViewById(R.id.mapLevelName)).getText().toString().equals("Level 2")) level.performClick();
        }
        ShadowGLSurface.idle();

        // The flag is OR-ed over all log lines, so one IndoorMapLoad line carrying both the floor
        // and the site is enough.
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            reported |= item.msg.startsWith("Event IndoorMapLoad") && item.msg.contains("mapFloorId=2") && item.msg.contains("mapSiteId=1");
        }
        assertTrue(reported);
    }

    @Test
    public void aFixFromThePositioningEngineReachesTheMapScreen() {
        IndoorMapActivity screen = openMainLobby();
        Fixes fixes = new Fixes();
        // The subscriber is registered before the fix so the LocationUpdateEvent it causes is
        // recorded, and it is unregistered afterwards so it does not outlive the test.
        EventBus.getDefault().register(fixes);

        // The third argument becomes the floor. fix(1, 1, 2, 10f, …) comes back below as floorId
        // 2, x 10 and core latitude 33.906.
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 2, 10f, 20f, 33.906, -84.354, 3f));
        ShadowGLSurface.idle();
        EventBus.getDefault().unregister(fixes);

        // The last recorded location is used. If none arrived, get(-1) throws and the test fails.
        Location location = fixes.locations.get(fixes.locations.size() - 1);
        assertEquals(1, location.siteId);
        assertEquals(2, location.floorId);
        // A delta of 0 requires exact float equality, which holds because 10f is passed through
        // unchanged.
        assertEquals(10f, location.x, 0f);
        assertTrue(location.validIPS && location.validCore);
        assertEquals(33.906, location.coreLatitude, 0);
        // The map screen only takes fixes once its map is initialized
        ImageView letsGo = screen.findViewById(R.id.letsGoIcon);
        // getCreatedFromResId compares the icon by its resource id, not by its pixels.
        assertEquals(R.drawable.ic_navigate_walk_black, shadowOf(letsGo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void onASpotSiteAPinMovedOntoTheLotIsSavedAndShownAgain() throws Exception {
        // The bundled site made a spot-parking one
        GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();
        // loadData must succeed so that the activity opened below sees the edited places.
        ServedData.replace(new File(app.getManifestRepository().getCurrentManifestPath(), "places.json"), "\"level\"", "\"spot\"");
        assertTrue(app.getManifestRepository().loadData());
        // Registers a point with map key "parking" for the routing shadow, and that key is read
        // back from the saved spot.
        ShadowRoutingService.point(1, 1, 1, "parking", 20f, 20f, 33.9055, -84.3545, 30f);
        Robolectric.buildActivity(PreviewDataActivity.class).setup();
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 100f, 100f, 33.906, -84.354, 3f));

        // Parking mode: pick the level, move the map until the pin sits on the lot, save
        IndoorMapActivity screen = openMainLobby();
        screen.findViewById(R.id.parkingButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView levels = screen.findViewById(R.id.parkingLevels);
        // The first laid-out parking level row picks the level.
        levels.getChildAt(0).performClick();
        ShadowGLSurface.idle();
        ((MapViewNative) screen.findViewById(R.id.indoorMap)).showMapOfXY(1, 1, 1, 25f, 18f);
        ShadowGLSurface.idle();
        screen.findViewById(R.id.saveParkingSpotButton).performClick();
        // Three seconds of looper time let the save finish and the button text change to "Spot
        // saved".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Spot saved", ((TextView) screen.findViewById(R.id.saveParkingSpotButton)).getText().toString());
        // The repository is read by reflection from the presenter's private parkingRepository
        // field.
        ParkingRepository parking = ReflectionHelpers.getField(app.getBasePresenter(), "parkingRepository");
        ParkingLocation spot = parking.getParkingLocation();
        assertEquals("parking", spot.getMapKey());
        assertEquals(25f, spot.getX(), 0f);

        // Parking mode again shows the saved spot
        screen.findViewById(R.id.parkingButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second entry into parking mode must find the saved spot and show the return banner.
        assertEquals("Return to your parking spot", ((TextView) screen.findViewById(R.id.parkingBannerText)).getText().toString());
    }

    @Test
    public void closingTheMapScreenEndsItsMapViewsRenderLoop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndoorMapActivity.class).putExtra("placeId", 20);
        ActivityController<IndoorMapActivity> screen = Robolectric.buildActivity(IndoorMapActivity.class, intent).setup();
        ShadowGLSurface.idle();
        // The view's mainLoop thread is taken by reflection before the screen is torn down so it
        // can be joined afterwards.
        Thread renderLoop = ReflectionHelpers.getField(screen.get().findViewById(R.id.indoorMap), "mainLoop");

        screen.pause().stop().destroy();
        // join waits at most 5 s, and isAlive then tells a loop that ended apart from a wait that
        // timed out.
        renderLoop.join(5000);
        assertFalse(renderLoop.isAlive());
    }

    @Test
    public void theCampusMapOfASiteWhoseDefaultBuildingHasNoLevelsLoads() throws Exception {
        GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();
        // Points the site's default building at place 11, the building without levels named in the
        // test.
        ServedData.replace(new File(app.getManifestRepository().getCurrentManifestPath(), "places.json"),
                "\"default_building_place_id\": 10", "\"default_building_place_id\": 11");
        assertTrue(app.getManifestRepository().loadData());
        IndoorMapActivity screen = openMainLobby();
        ((MapViewNative) screen.findViewById(R.id.indoorMap)).showMap(1, -1, -1, true);
        ShadowGLSurface.idle();
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            reported |= item.msg.startsWith("Event IndoorMapLoad") && item.msg.contains("mapFloorId=-1");
        }
        assertTrue(reported);
    }

    /**
     * Collects every LocationUpdateEvent posted on the bus while it is registered, in arrival
     * order.
     */
    public static class Fixes {
        final List<Location> locations = new ArrayList<>();

        @Subscribe
        public void onLocationUpdateEvent(LocationUpdateEvent event) {
            locations.add(event.getLocation());
        }
    }
}
