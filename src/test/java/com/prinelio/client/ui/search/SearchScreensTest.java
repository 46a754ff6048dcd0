/*
 * Drives the search screens under Robolectric, either on the bundled data or online against a
 * server that openOnline starts on a copy of it in a temporary folder. open reaches SearchActivity
 * as a link would: it routes an action URL from a PreviewDataActivity and builds the screen from
 * the intent that routing started. Online results arrive off the main looper, so await polls with
 * real sleeps and looper idling, and found searches the whole window for shown text. Several tests
 * edit the JSON before the search runs; stopServer stops a server only if one was started.
 */
package com.prinelio.client.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.prinelio.client.GZApplication;
import com.prinelio.client.R;
import com.prinelio.client.ServedData;
import com.prinelio.client.data.service.NetworkService;
import com.prinelio.client.ui.adapter.search.SearchListViewItem;
import com.prinelio.client.ui.adapter.search.SearchResultMessage;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.util.ActionHandler;
import com.prinelio.stubs.ShadowLocationServiceNative;
import com.prinelio.stubs.ShadowRoutingService;
import com.prinelio.stubs.server.DataServer;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The doctor search shows its filter row, filled from the bundled doctors; the place search has
 * none. Scrolling the results down folds the search input away, scrolling back brings it back.
 * On site, a place group offers its closest places, nearest first by the routing engine, and a
 * search lists places nearest first. A favorite doctor's row offers its first list action; leaving
 * right after typing runs no search. Online, against the data-server stand-in serving a copy of
 * the bundled data: no match, a query with an ampersand, the doctor filters, and the closest-place
 * row.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The application Robolectric creates for each test; the JSON edits and permission grants go
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null unless the test went through openOnline, which is why stopServer checks it before
     * stopping.
     */
    private DataServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("prinelio.serverUrl");
    }

    /**
     * Builds a PreviewDataActivity only as the host that routes the action URL, and builds the
     * search screen from the first intent that host started.
     */
    private SearchActivity open(String actionUrl) {
        PreviewDataActivity host = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
        ActionHandler.Companion.route(host, actionUrl, "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Two seconds of looper time let the screen's first loading and any delayed work run
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void doctorSearchFillsItsFilters() {
        SearchActivity activity = open("gozio://open/doctors");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.physicianSearchFilter).getVisibility());
        Spinner specialties = activity.findViewById(R.id.specialtyList);
        // Three entries, with Cardiology at position 1; what sits at position 0 is not checked.
        assertEquals(3, specialties.getAdapter().getCount());
        assertEquals("Cardiology", specialties.getAdapter().getItem(1));
        Spinner languages = activity.findViewById(R.id.languageList);
        // Position 2 is "Spanish"; theLanguageFilterFindsTheDoctorsWhoSpeakIt selects this same
        // position to filter online.
        assertEquals("Spanish", languages.getAdapter().getItem(2));
    }

    @Test
    public void onSiteAPlaceGroupOffersItsClosestPlacesNearestFirst() throws Exception {
        // The Care places made a place group whose nearest on the site is offered
        GZApplication gz = (GZApplication) app;
        // Edits the Care place entries in the bundled places.json: the value before "badges" goes
        // from null to ["care"] and "closest" from null to "site". The data is then reloaded
        // before any screen opens.
        ServedData.replace(new File(gz.getManifestRepository().getCurrentManifestPath(), "places.json"),
                "null,\n    \"badges\": [],\n    \"building_id\": 10,\n    \"category\": \"Care\",\n    \"closest\": null",
                "[\"care\"],\n    \"badges\": [],\n    \"building_id\": 10,\n    \"category\": \"Care\",\n    \"closest\": \"site\"");
        assertTrue(gz.getManifestRepository().loadData());
        // Radiology is the nearer by the routing engine: a floor up, right above the user
        ShadowRoutingService.point(1, 1, 1, "emergency", 300f, 100f, 33.9062, -84.3536, 0f);
        ShadowRoutingService.point(1, 1, 2, "radiology", 10f, 40f, 33.9060, -84.3540, 0f);
        Robolectric.buildActivity(PreviewDataActivity.class).setup();
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        SearchActivity activity = open("gozio://open/places/care");

        // The group's closest row (below the site header): the nearest place, and More for all
        View row = ((RecyclerView) activity.findViewById(R.id.searchResultList)).getChildAt(1);
        assertEquals("Radiology", text(row, R.id.resultName));
        // More starts ClosestPlaceActivity, built below from that same intent to list the group's
        // places.
        row.findViewById(R.id.moreButton).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        RecyclerView places = Robolectric.buildActivity(ClosestPlaceActivity.class, more).setup().get().findViewById(R.id.closestPlaceList);
        // The first row is 100 ft and the emergency department follows at 300 ft, so the list is
        // ordered by the routing shadow's distances.
        assertEquals("100 ft", text(places.getChildAt(0), R.id.distanceText));
        assertEquals("Emergency Department", text(places.getChildAt(1), R.id.resultName));
        assertEquals("300 ft", text(places.getChildAt(1), R.id.distanceText));
    }

    @Test
    public void onSiteASearchListsThePlacesNearestFirst() throws Exception {
        // The lobby is some 2,000 ft away by the routing engine, the emergency department 100 ft
        ShadowRoutingService.point(1, 1, 1, "lobby", 2010f, 20f, 33.9062, -84.3536, 0f);
        ShadowRoutingService.point(1, 1, 1, "emergency", 10f, 120f, 33.9060, -84.3540, 0f);
        Robolectric.buildActivity(PreviewDataActivity.class).setup();
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchType", "places").putExtra("searchQuery", "e");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Waits until Main Lobby, the result expected last, is shown, so both results are in the
        // list before it is read.
        await(() -> !found(activity, "Main Lobby").isEmpty());

        RecyclerView list = activity.findViewById(R.id.searchResultList);
        List<String> names = new ArrayList<>();
        // Only rows that have a resultName view are counted, so header and message rows drop out
        // of the list of names.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.resultName);
            if (name != null) names.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("Emergency Department", "Main Lobby"), names);
    }

    @Test
    public void aFavoriteDoctorOffersTheFirstOfItsListActions() throws Exception {
        GZApplication gz = (GZApplication) app;
        // Replaces the empty actions_list in physicians.json with one action whose short label is
        // "Book", then reloads the data so the screen sees it.
        ServedData.replace(new File(gz.getManifestRepository().getCurrentManifestPath(), "physicians.json"), "\"actions_list\": [],",
                "\"actions_list\": [{\"label\": \"Book a visit\", \"short_label\": \"Book\", \"icon_image_url\": null, \"url\": \"https://www.prinelio.example/book\"}],");
        assertTrue(gz.getManifestRepository().loadData());
        // Marks physician 100 as a favorite before the screen opens, so it has a favorite doctor
        // row.
        gz.getDatabaseRepository().syncFavorite(gz.getDatabaseRepository().getPhysician(100), true);
        SearchActivity activity = open("gozio://open/search");

        // The row shows the action's short_label, "Book", not its longer label.
        assertEquals("Book", text(activity.findViewById(R.id.physicianActionContainer), R.id.physicianActionTitle));
    }

    @Test
    public void leavingRightAfterTypingRunsNoSearch() {
        // Searches every type with an empty query, so nothing runs until text is typed.
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchType", "all").putExtra("searchQuery", "");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.searchInputField)).setText("care");
        // The screen is destroyed before the looper runs, so any search the typing scheduled is
        // still pending. The test has no assertion: it passes if the two idle seconds that follow
        // throw nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void placeSearchHasNoFiltersAndScrollingDownHidesTheInput() {
        // As on a phone: outside touch mode the list would take focus and scroll itself back.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchType", "places").putExtra("searchQuery", "");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.searchFragmentContainer);
        assertEquals(PlacesSearchFragment.class, fragment.getClass());
        assertEquals(View.GONE, activity.findViewById(R.id.physicianSearchFilter).getVisibility());

        List<SearchListViewItem> rows = new ArrayList<>();
        // Forty message rows make the list tall enough to scroll 300 pixels.
        for (int i = 0; i < 40; i++) {
            rows.add(new SearchResultMessage(R.string.start_your_search_above, R.drawable.ic_start_search));
        }
        // Fills the list directly through the fragment rather than through a search, so only
        // scrolling is tested.
        fragment.setInitialScreen(rows);
        shadowOf(Looper.getMainLooper()).idle();
        View input = activity.findViewById(R.id.searchInputContainer);
        RecyclerView list = activity.findViewById(R.id.searchResultList);

        list.scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Scrolling down shrinks the input container's layout height to zero.
        assertEquals(0, input.getLayoutParams().height);

        list.scrollBy(0, -300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only a height above zero is required after scrolling back, not a particular size.
        assertTrue(input.getLayoutParams().height > 0);
    }

    @Test
    public void anOnlineSearchMatchingNothingSaysSo() throws Exception {
        SearchActivity activity = openOnline("gozio://open/search");
        ((EditText) activity.findViewById(R.id.searchInputField)).setText("xyzzy");
        // Typing alone starts the search; the test just waits for the no-results message to show.
        await(() -> !found(activity, "No matching results").isEmpty());
    }

    @Test
    public void aQueryWithAnAmpersandIsSearchedAsTyped() throws Exception {
        SearchActivity activity = openOnline("gozio://open/search");
        // The server knows the radiology department as "Pharmacy & Imaging"
        ServedData.replace(new File(temp.getRoot(), "manifest/places.json"), "\"name\": \"Radiology\"", "\"name\": \"Pharmacy & Imaging\"");
        ((EditText) activity.findViewById(R.id.searchInputField)).setText("pharmacy & imaging");
        // The match is found by the served name, yet the result is expected under the name
        // Radiology.
        await(() -> !found(activity, "Radiology").isEmpty());
        // The pharmacy also contains "pharmacy" but not the whole query, so it must not show.
        assertTrue(found(activity, "Corner Pharmacy").isEmpty());
    }

    @Test
    public void theLanguageFilterFindsTheDoctorsWhoSpeakIt() throws Exception {
        SearchActivity activity = openOnline("gozio://open/doctors");
        ((Spinner) activity.findViewById(R.id.languageList)).setSelection(2);
        await(() -> !found(activity, "Maria Alvarez").isEmpty());
        assertTrue(found(activity, "James Chen").isEmpty());
    }

    @Test
    public void aZipWithADistanceFindsTheDoctorsNearThatZip() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SearchActivity activity = openOnline("gozio://open/doctors");
        // Dr. Chen's practice moves some 35 miles north of zip 30342
        ServedData.replace(new File(temp.getRoot(), "manifest/physicians.json"), "\"lat\": 33.9102", "\"lat\": 34.4102");
        EditText zip = activity.findViewById(R.id.locationInput);
        // The zip field takes focus before its text is set, and focus then moves to the search
        // field, as a user typing and moving on would do.
        assertTrue(zip.requestFocus());
        zip.setText("30342");
        assertTrue(activity.findViewById(R.id.searchInputField).requestFocus());
        SeekBar distance = activity.findViewById(R.id.distanceSlider);
        // Progress 0 is the slider's smallest distance.
        distance.setProgress(0);
        // setProgress does not call onStopTrackingTouch, so the test calls the slider's listener
        // itself to make it act on the new distance.
        shadowOf(distance).getOnSeekBarChangeListener().onStopTrackingTouch(distance);
        await(() -> !found(activity, "Maria Alvarez").isEmpty());
        // The edited practice lies far from the zip, so that doctor must drop out of the results.
        assertTrue(found(activity, "James Chen").isEmpty());
    }

    @Test
    public void aCategoryQueryShowsTheClosestRowWhoseMoreListsThePlaces() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SearchActivity activity = openOnline("gozio://open/search");
        // The Care places carry a closest scope: the nearest in the user's building
        ServedData.replace(new File(temp.getRoot(), "manifest/places.json"), "\"Care\",\n    \"closest\": null", "\"Care\",\n    \"closest\": \"building\"");
        // The fix puts the user in building 1, so there is a building in which to find the nearest
        // Care place.
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        ((EditText) activity.findViewById(R.id.searchInputField)).setText("care");
        await(() -> !found(activity, "More").isEmpty());
        // Clicks the first view holding "More", the closest row's button.
        found(activity, "More").get(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        ClosestPlaceActivity closest = Robolectric.buildActivity(ClosestPlaceActivity.class, intent).setup().get();
        // The list screen holds two places, counted from its adapter rather than from the laid-out
        // rows.
        assertEquals(2, ((RecyclerView) closest.findViewById(R.id.closestPlaceList)).getAdapter().getItemCount());
    }

    /** Serves a copy of the bundled data, opens the screen and waits until the app is online. */
    private SearchActivity openOnline(String actionUrl) throws Exception {
        // Stored in the field so stopServer stops it after the test.
        server = ServedData.start(temp.getRoot());
        SearchActivity activity = open(actionUrl);
        // Waits until the app's network service reports online, so the searches that follow go to
        // the server.
        await(NetworkService.Companion::isOnline);
        return activity;
    }

    /** Idles the main looper until the condition holds: the app's search goes to the server off it. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 30-second wall-clock deadline; past it the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Half a second of looper time per round lets delayed work, such as a search scheduled
            // after typing, come due between sleeps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The shown views of the screen that hold the text. */
    private static List<View> found(SearchActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText descends only into visible views, and TextView matches by
        // case-insensitive substring, so "More" also finds any text that contains it.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
