/*
 * Robolectric tests that call the app's repositories and services directly against a local
 * DataServer serving a copy of the bundled assets, without starting any activity. With LazyLoad.ON
 * the application is created only at getApplication, which startServer calls after
 * ServedData.start has set prinelio.serverUrl. Results arrive asynchronously, so tests wait with a
 * latch (search), a wall-clock poll (await) or a no-op task on the repository's executor
 * (awaitChecks). After each test the server stops and the property is cleared.
 */
package com.prinelio.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prinelio.client.GZApplication;
import com.prinelio.client.ServedData;
import com.prinelio.client.data.domain.DashboardCard;
import com.prinelio.client.data.domain.ExpandableWaitTimeCard;
import com.prinelio.client.data.domain.MenuGroup;
import com.prinelio.client.data.domain.SitePoi;
import com.prinelio.client.data.domain.WaitTime;
import com.prinelio.client.data.repository.FeedRepository;
import com.prinelio.client.data.repository.ManifestRepository;
import com.prinelio.client.data.rest.response.SearchResponse;
import com.prinelio.client.data.service.NetworkService;
import com.prinelio.stubs.server.DataServer;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlinx.coroutines.experimental.Deferred;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The app's network jobs against the data-server stand-in, serving a copy of the bundled data set
 * and pointed at by the "prinelio.serverUrl" setting.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OnlineJobsTest {

    /**
     * Reads and rewrites served feed JSON as a tree, so one field can change without a matching
     * class.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private File folder;
    private DataServer server;
    private GZApplication app;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        folder = temp.getRoot();
        server = ServedData.start(folder);
        // Calling this after the server started means the app is created already pointing at it.
        app = (GZApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("prinelio.serverUrl");
    }

    @Test
    public void manifestCheckGetsATokenAndFindsTheDataUpToDate() throws Exception {
        ManifestRepository manifests = app.getManifestRepository();
        manifests.checkForNewManifest(false, "start", "", false);
        // awaitChecks expects manifestExecutor to run tasks in submission order, so its no-op task
        // ends after both checks.
        manifests.checkForNewManifest(false, "manual", "", false);
        awaitChecks(manifests);
        assertFalse(prefs.getString("accessToken", "").isEmpty());
        // The served data equals the bundled data, so nothing waits for a restart.
        assertFalse(manifests.checkForManifestRestart());
    }

    @Test
    public void onlineSearchAnswersFromTheServer() throws Exception {
        SearchResponse response = search("type=all&query=cafeteria");
        assertNotNull(response);
        assertEquals("places", response.getGroups().get(0).getType());
        // The first group must be places, and its first result is place 21, the one the other
        // tests treat as the cafeteria.
        assertEquals("21", response.getGroups().get(0).getResult().get(0).getId());
    }

    @Test
    public void foodMenuOfTodayIsRead() throws Exception {
        File feed = new File(folder, "feeds/cafeteria_menu.json");
        ObjectNode menu = (ObjectNode) JSON.readTree(feed);
        ((ObjectNode) menu.get("menus").get(0)).put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        JSON.writeValue(feed, menu);
        SitePoi cafeteria = (SitePoi) app.getDatabaseRepository().getPlace(21);

        Deferred<MenuGroup> today = feeds().getTodaysFoodMenu(21, cafeteria.getMenuFeedUrl());
        // getCompleted is called only after isCompleted turns true.
        await(today::isCompleted);
        assertEquals(menu.get("menus").get(0).get("menu").get(0).get("name").asText(),
                today.getCompleted().getMenus().get(0).getName());
    }

    @Test
    public void waitTimesAreRead() {
        String url = null;
        // Takes the feed URL of the last wait-time card; url stays null if the config has none.
        for (DashboardCard card : app.getAppConfigRepository().getConfig().getDashboardCards()) {
            if (card instanceof ExpandableWaitTimeCard) url = ((ExpandableWaitTimeCard) card).getWaitTimeFeedUrl();
        }
        // A blocking call, so no waiting is needed.
        List<WaitTime> waitTimes = feeds().getWaitTimes(url);
        assertNotNull(waitTimes);
        assertEquals(22, waitTimes.get(0).getPlaceId());
    }

    @Test
    public void pushTokenIsRegisteredOnceAnAccessTokenIsThere() throws Exception {
        // Requested before any access token exists; the flag turns true only after the start check
        // has run.
        app.getPushRepository().sendRegistrationToServer("device-push-token");
        app.getManifestRepository().checkForNewManifest(false, "start", "", false);
        await(() -> prefs.getBoolean("pushRegistrationSuccessful", false));
        assertEquals("device-push-token", server.getRegistrations().get(0).get("providerToken").asText());
    }

    @Test
    public void appIsOfflineWithoutTheServerAndOnlineWithIt() throws Exception {
        // With the server stopped, the connectivity check must report offline, and search must
        // answer null.
        server.stop();
        app.getNetworkService().checkConnectivity(0L);
        await(() -> !NetworkService.Companion.isOnline());
        assertNull(search("type=all&query=cafeteria"));

        // The new server takes another free port, so the property is set again before the recheck.
        server = new DataServer(folder, 0).start();
        System.setProperty("prinelio.serverUrl", server.getBaseUrl());
        app.getNetworkService().checkConnectivity(0L);
        await(NetworkService.Companion::isOnline);
    }

    private FeedRepository feeds() {
        // A fresh repository each call, built from the app's own REST service, preferences and
        // network service.
        return new FeedRepository(app.getRestClient().getApiService(), prefs, app, app.getNetworkService());
    }

    private SearchResponse search(String query) throws InterruptedException {
        AtomicReference<SearchResponse> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The callback receives the response and a second argument that is not used; the latch
        // releases on the first answer.
        app.getSearchRepository().query(query, (response, id) -> {
            result.set(response);
            done.countDown();
        });
        // Fails if no answer arrives within 30 seconds; the result may be null.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result.get();
    }

    /** Waits until the checks queued on the repository's own executor have run. */
    private static void awaitChecks(ManifestRepository manifests) throws Exception {
        // manifestExecutor is private, so reflection is used to reach it.
        Field executor = ManifestRepository.class.getDeclaredField("manifestExecutor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(manifests)).submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        // Polls every 50 ms for up to 30 seconds of wall-clock time, without running the main
        // looper.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
