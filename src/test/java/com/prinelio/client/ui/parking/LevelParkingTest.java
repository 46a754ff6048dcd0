/*
 * Drives the parking screen, the indoor map and the home screen under Robolectric against the
 * app's bundled data. It checks the level cards, the saved-level dialogs and where a saved level
 * leads. Tests that need a level already saved go through openTheIndoorMapWithTheLevelSaved, or
 * for home through the main presenter, and write one level into the repository a presenter holds.
 * Tests that need the place without a picture call removeTheParkingPicture first, so the edited
 * places.json is loaded before any screen reads it. After each start or click the main looper is
 * idled so posted work has run before the assertions.
 */
package com.prinelio.client.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.prinelio.client.GZApplication;
import com.prinelio.client.R;
import com.prinelio.client.ServedData;
import com.prinelio.client.data.domain.ParkingLocation;
import com.prinelio.client.data.repository.ParkingRepository;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.ui.base.BaseActivity;
import com.prinelio.client.ui.home.MainActivity;
import com.prinelio.client.ui.map.IndoorMapActivity;
import com.prinelio.client.ui.map.IndoorMapFragment;
import com.prinelio.client.util.ActionHandler;
import com.prinelio.ips.Location;
import com.prinelio.stubs.ShadowGLSurface;
import com.prinelio.stubs.ShadowLocationServiceNative;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Level parking on the bundled site (one parking level, "Parking" in "Main"): the level cards (after
 * waiting for an indoor fix if there is none yet), saving the level, and the return-to-parking
 * dialog the indoor map then shows; from the indoor map and from home, a saved level whose place
 * has no picture opens the level parking screen, where that level shows and is saved again.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelParkingTest {

    /**
     * The application Robolectric creates for each test; every screen is built against it, and
     * removeTheParkingPicture casts it to GZApplication to reach the manifest repository.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the indoor map for place 20 through the full create, start and resume sequence, then
     * saves a level into the repository its presenter holds. The tests that use it then click the
     * parking button and expect that level to be found.
     */
    private IndoorMapActivity openTheIndoorMapWithTheLevelSaved() {
        Intent intent = new Intent(app, IndoorMapActivity.class).putExtra("placeId", 20).putExtra("placeName", "Main Lobby");
        IndoorMapActivity activity = Robolectric.buildActivity(IndoorMapActivity.class, intent).setup().get();
        // Runs the GL surface shadow's pending work so the map fragment is set up before its
        // presenter is read.
        ShadowGLSurface.idle();
        IndoorMapFragment map = (IndoorMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.indoorMapFragmentContainer);
        // parkingRepository is private to the presenter, so ReflectionHelpers reads it; getField
        // is generic, and its result takes the type of the target, here saveTheLevel's
        // ParkingRepository parameter.
        saveTheLevel(ReflectionHelpers.getField(map.getIndoorMapPresenter(), "parkingRepository"));
        return activity;
    }

    /**
     * Builds a level-only parking spot: only site, building and floor (all 1) and the map key
     * "parking" are set, and every other field keeps the no-argument constructor's value. The ids
     * match the 1, 1, 1 that the location fixes in these tests pass first.
     */
    private static void saveTheLevel(ParkingRepository parking) {
        ParkingLocation level = new ParkingLocation();
        level.setMapSiteId(1);
        level.setMapBuildingId(1);
        level.setMapFloorId(1);
        level.setMapKey("parking");
        parking.saveParkingLocation(level);
    }

    /** Takes the picture off the bundled parking level's place and loads the data again. */
    private void removeTheParkingPicture() throws Exception {
        GZApplication gz = (GZApplication) app;
        // Replaces the JSON fragment holding the place's image_url and video_url with an empty
        // string in places.json of the current manifest. The pattern carries the file's newlines
        // and indentation because it is replaced as text, not parsed as JSON.
        ServedData.replace(new File(gz.getManifestRepository().getCurrentManifestPath(), "places.json"),
                "{\n        \"image_url\": \"https://images.service.example/image/upload/v1/parking.png\",\n        \"video_url\": null\n      }", "");
        // Makes the repository read the edited file; a false from loadData fails the test here
        // rather than as a wrong screen later.
        assertTrue(gz.getManifestRepository().loadData());
    }

    /**
     * A missing view ends in a NullPointerException and a view of another type in a
     * ClassCastException, never in a silent mismatch.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void onSiteTheLevelCardsShowAndTheSavedLevelIsKept() {
        // The user is in the app (its positioning started) and on the site when the screen opens
        Robolectric.buildActivity(PreviewDataActivity.class).setup();
        // The shadow returns whether it took the fix; a false stops the test before the parking
        // screen opens. PreviewDataActivity is built first so positioning has started.
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        // destPlaceId and routingPlaceName are what the saved dialog later names on its
        // destination button, "Go to Emergency Department".
        Intent intent = new Intent(app, ParkingActivity.class).putExtra("destPlaceId", 22)
                .putExtra("routingPlaceName", "Emergency Department");
        ParkingActivity activity = Robolectric.buildActivity(ParkingActivity.class, intent).setup().get();
        // One second of main-looper time lets work the screen posted or delayed during setup run
        // before the pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewPager cards = activity.findViewById(R.id.levelsPager);
        // One card, matching the single parking level on the bundled site; tag 0 is how the test
        // picks the first card's view out of the pager.
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals("Parking", text(cards.findViewWithTag(0).findViewById(R.id.levelNameText)));
        assertEquals("Main", text(cards.findViewWithTag(0).findViewById(R.id.buildingNameText)));

        activity.findViewById(R.id.saveParkingButton).performClick();
        // The save posts its dialog; idling first lets ShadowDialog.getLatestDialog return that
        // dialog, the most recently shown one.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals("Parking saved", text(saved.findViewById(R.id.levelSavedText)));
        assertEquals("Go to Emergency Department", text(saved.findViewById(R.id.destinationButton)));
        // Reading the repository back through the activity's presenter checks that the click
        // really stored site 1, floor 1 and key "parking", not only that a dialog appeared.
        ParkingRepository parking = ReflectionHelpers.getField(activity.getParkingPresenter(), "parkingRepository");
        ParkingLocation location = parking.getParkingLocation();
        assertEquals(1, location.getMapSiteId());
        assertEquals(1, location.getMapFloorId());
        assertEquals("parking", location.getMapKey());
    }

    @Test
    public void onSiteWithoutAnIndoorFixTheLevelsShowAfterWaitingForOne() {
        Robolectric.buildActivity(PreviewDataActivity.class).setup();
        // Same fix as the first test except its last argument, -1f instead of 3f; with it the
        // screen opens behind its loading overlay.
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, -1f));
        ParkingActivity activity = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        // Checked straight after setup, before any extra looper time, so the overlay is seen while
        // the screen is still waiting.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parkingLoadingOverlay).getVisibility());

        // Five seconds of looper time here, against one in the other tests, give the wait time to
        // finish; then the overlay is gone and the first card shows the level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.parkingLoadingOverlay).getVisibility());
        ViewPager cards = activity.findViewById(R.id.levelsPager);
        assertEquals("Parking", text(cards.findViewWithTag(0).findViewById(R.id.levelNameText)));
    }

    @Test
    public void inTheParkingRegionAwayFromAnyKnownLevelTheFirstBuildingsLevelsShow() {
        Robolectric.buildActivity(PreviewDataActivity.class).setup();
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        // Adds a parking-level region on top of the same fix as the first test; the first card
        // must still be the "Parking" level.
        assertTrue(ShadowLocationServiceNative.region(1, Location.IPS_REGION_PARKING_LEVEL));
        ParkingActivity activity = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewPager cards = activity.findViewById(R.id.levelsPager);
        assertEquals("Parking", text(cards.findViewWithTag(0).findViewById(R.id.levelNameText)));
    }

    @Test
    public void aSavedLevelIsOfferedBackFromTheIndoorMapAndCanBeEdited() {
        IndoorMapActivity activity = openTheIndoorMapWithTheLevelSaved();
        activity.findViewById(R.id.parkingButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The return dialog uses the same levelSavedText view as the save dialog, so only its
        // text, "Return to Parking", tells them apart.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Return to Parking", text(dialog.findViewById(R.id.levelSavedText)));
        // Edit starts the parking screen for a result; the request code is what
        // BaseActivity.PARKING_REQUEST_CODE lets the map match when the result comes back.
        dialog.findViewById(R.id.editButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ParkingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(BaseActivity.PARKING_REQUEST_CODE, started.requestCode);
    }

    @Test
    public void fromTheIndoorMapASavedLevelWithoutAPictureOpensTheLevelParkingScreen() throws Exception {
        // The picture is removed before the map opens, so the data the map starts with already
        // lacks it.
        removeTheParkingPicture();
        IndoorMapActivity activity = openTheIndoorMapWithTheLevelSaved();
        activity.findViewById(R.id.parkingButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Where the test before this one gets a dialog from the same click, here the click starts
        // ParkingActivity for a result directly.
        assertEquals(ParkingActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void fromHomeASavedLevelWithoutAPictureOpensTheLevelParkingScreen() throws Exception {
        removeTheParkingPicture();
        // The permission is granted before MainActivity is built, so its setup runs with fine
        // location allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        ParkingRepository parking = ReflectionHelpers.getField(main.getMainPresenter(), "parkingRepository");
        // The level is saved through the main presenter's repository after the fix, as the indoor
        // map tests do through the map's presenter.
        saveTheLevel(parking);

        // Routes the parking-reminder action URL as a link would, with an empty second argument;
        // the intent it starts is used as-is to build the parking screen, so its extras reach that
        // screen unchanged.
        ActionHandler.Companion.route(main, "gozio://open/parkingReminder", "");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkingActivity.class.getName(), started.getComponent().getClassName());

        // There the level shows and is saved again, with no picture
        ParkingActivity activity = Robolectric.buildActivity(ParkingActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Parking", text(((ViewPager) activity.findViewById(R.id.levelsPager)).findViewWithTag(0).findViewById(R.id.levelNameText)));
        activity.findViewById(R.id.saveParkingButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Parking saved", text(ShadowDialog.getLatestDialog().findViewById(R.id.levelSavedText)));
    }
}
