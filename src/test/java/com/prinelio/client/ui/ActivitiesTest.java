/*
 * Builds every activity that the app manifest declares, each with an intent that holds the extras
 * it needs. Intents come from plain(), which names the class directly, or from routed(), which
 * runs an ActionHandler call on a host activity and takes the intent that call started. They are
 * keyed by class name so that this set can be compared with the manifest's activity list. Each
 * activity is then set up, given three seconds of main-looper time and torn down.
 */
package com.prinelio.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.prinelio.client.R;
import com.prinelio.client.data.domain.SitePoi;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.util.ActionHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Every activity of the manifest can be created, with the extras the app's own callers give it
 * (ActionHandler where it routes there) and ids from the bundled data set.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The activity that the ActionHandler calls start from; it is set at the top of the test,
     * before any routed() call reads it.
     */
    private Activity host;

    /**
     * Runs the route and returns the next intent the host started; if nothing was started this is
     * null, and the test fails at getComponent.
     */
    private Intent routed(Runnable route) {
        route.run();
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Class names are relative to the ui package, for example "home.MainActivity".
     */
    private Intent plain(String name) {
        return new Intent().setClassName(app, "com.prinelio.client.ui." + name);
    }

    @Test
    public void everyActivityOfTheManifestCanBeCreated() throws Exception {
        host = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
        Map<String, Intent> intents = new HashMap<>();
        for (Intent intent : new Intent[] {
                plain("startup.StartupActivity"),
                routed(() -> ActionHandler.Companion.route(host, "gozio://open/quickStart", "")),
                plain("home.MainActivity"),
                routed(() -> ActionHandler.Companion.navigateToFindIt(host)),
                plain("search.ClosestPlaceActivity").putParcelableArrayListExtra("closestPlaces", new ArrayList<SitePoi>()),
                routed(() -> ActionHandler.Companion.navigateToPlaceDetail(host, 21)),
                plain("physiciandetail.PhysicianDetailActivity").putExtra("physicianId", 100),
                plain("foodmenu.FoodMenuActivity").putExtra("placeId", 21)
                        .putExtra("menuFeedUrl", "https://data.service.example/feeds/cafeteria_menu.json"),
                plain("parking.ParkingActivity"),
                routed(() -> ActionHandler.Companion.routeToMapsLocations(host, null, null, false, false)),
                routed(() -> ActionHandler.Companion.routeToIndoorMap(host, 20, "Main Lobby")),
                plain("map.IndoorNavActivity").putExtra("placeId", 22),
                plain("routepreview.RoutePreviewActivity").putExtra("placeId", 40),
                routed(() -> ActionHandler.Companion.launchWebView(host, "bundle://oss_legal.html", R.string.legal_notes)),
                routed(() -> ActionHandler.Companion.route(host, "gozio://open/aboutUs", "")),
                plain("about.PreviewDataActivity"),
                plain("debug.DebugActivity"),
                routed(() -> ActionHandler.Companion.navigateToErrorScreen(host)),
        }) {
            // Keyed by class name, so a later intent for the same class would replace an earlier
            // one.
            intents.put(intent.getComponent().getClassName(), intent);
        }

        TreeSet<String> declared = new TreeSet<>();
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // These are fully qualified class names, the same form as the map's keys.
            declared.add(info.name);
        }
        // Both sides are sorted sets of class names, so a declared activity with no intent, or an
        // intent for an undeclared class, fails here.
        assertEquals(declared, new TreeSet<>(intents.keySet()));

        for (Intent intent : intents.values()) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Lets posted and delayed main-looper work of up to three seconds run before teardown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Each activity is torn down before the next one is built.
            controller.pause().stop().destroy();
        }
    }
}
