package com.prinelio.client.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinelio.client.GZApplication;
import com.prinelio.client.data.event.LocationUpdateEvent;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.ips.Location;
import com.prinelio.stubs.ShadowLocationServiceNative;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Where the user is, from the positioning engine's fixes, against the bundled site (geofence of
 * 400 m around 33.905986, -84.353872), and the walking times and distances shown from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    private LocationRepository locations;

    @Before
    public void startApp() {
        PreviewDataActivity activity = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
        locations = ReflectionHelpers.getField(activity.getBasePresenter(), "locationRepository");
    }

    @Test
    public void anIndoorFixPutsTheUserOnItsMappedSite() {
        assertNull(locations.getCurrentSite());
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        assertEquals(1, locations.getCurrentSite().getId());
        assertTrue(locations.isUserAtMappedSite(22));

        // A site the engine flags as having no indoor positioning is not a mapped site
        assertTrue(ShadowLocationServiceNative.region(1, Location.IPS_REGION_AT_NO_IPS_SITE));
        assertFalse(locations.isUserAtMappedSite(22));
        assertTrue(locations.isUserAtSite(22));
    }

    @Test
    public void aGpsFixInsideTheGeofenceIsAtTheSite() {
        assertTrue(ShadowLocationServiceNative.fix(-1, 0, 0, 0f, 0f, 33.908, -84.354, 5f));
        assertTrue(locations.isUserAtSite(22));
        assertFalse(locations.isUserAtMappedSite(22));

        assertTrue(ShadowLocationServiceNative.fix(-1, 0, 0, 0f, 0f, 33.92, -84.354, 5f));
        assertFalse(locations.isUserAtSite(22));
        assertFalse(locations.isUserAtSite(999));
    }

    @Test
    public void distancesAndWalkingTimesAreRounded() {
        // 0.03 degrees north of the site's centre: 3.34 km, 2.07 miles; a POI counts from its site
        GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();
        assertEquals(Integer.valueOf(2), locations.getDistance(app.getDatabaseRepository().getPlace(1), 33.935986, -84.353872));
        assertEquals(Integer.valueOf(2), locations.getDistance(app.getDatabaseRepository().getPlace(22), 33.935986, -84.353872));
        // About 264 feet a minute, started minutes counted whole, never under a minute
        assertEquals("1 min", locations.getWalkingDuration(0));
        assertEquals("1 min", locations.getWalkingDuration(264));
        assertEquals("2 min", locations.getWalkingDuration(265));
    }

    @Test
    public void theServiceStoppingWhileTheEngineDeliversAFixEndsTheDeliveryCleanly() throws Exception {
        // The engine's thread is with the app's listener when the app goes to the background
        SlowFixes slow = new SlowFixes();
        EventBus.getDefault().register(slow);
        Future<Boolean> fed = Executors.newSingleThreadExecutor().submit(() -> ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        assertTrue(slow.delivering.await(5, TimeUnit.SECONDS));
        locations.stopNativeLocationService();
        slow.stopped.countDown();
        assertTrue(fed.get(5, TimeUnit.SECONDS));
    }

    public static class SlowFixes {
        final CountDownLatch delivering = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);

        @Subscribe
        public void onLocationUpdateEvent(LocationUpdateEvent event) throws InterruptedException {
            if (!event.getLocation().validIPS) return;
            delivering.countDown();
            stopped.await(5, TimeUnit.SECONDS);
        }
    }
}
