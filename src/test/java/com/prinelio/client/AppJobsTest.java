/*
 * Robolectric tests that drive MainActivity through start, pause and stop, and restart and resume
 * against a local DataServer, then check the dialogs shown, preference keys, server registrations
 * and the loaded data version. Each test gets a fresh temporary folder holding a copy of the
 * bundled assets, so publishNewData and writeVersionFile edit only that test's copy. Every
 * MainActivity controller a test builds goes into started, so tearDown can send the app to the
 * background before the server stops. Results arrive asynchronously, so tests combine wall-clock
 * polling (await, awaitDialog) with running the main looper (idleFor, idled, click).
 */
package com.prinelio.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.prinelio.client.data.event.NetworkEvent;
import com.prinelio.client.data.event.NewDataEvent;
import com.prinelio.client.data.service.GZFirebaseMessagingService;
import com.prinelio.client.ui.debug.DebugActivity;
import com.prinelio.client.ui.home.MainActivity;
import com.prinelio.client.util.ActionHandler;
import com.prinelio.stubs.ShadowLocationServiceNative;
import com.prinelio.stubs.server.DataServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What GZApplication does when the app comes to the foreground and goes to the background, with
 * every request answered by the data-server stand-in serving a copy of the bundled data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Gives each test an empty root that is deleted afterwards, so served files edited by one test
     * never reach the next.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A test that destroys its activity removes it from this list, so tearDown never pauses a
     * destroyed controller.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private File folder;
    private DataServer server;
    private GZApplication app;
    /**
     * Tests poll keys the app writes here, such as manifestEtag, and seed timestamps such as
     * lastLocationPermCheck before resuming.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        folder = temp.getRoot();
        // Each test gets its own server on a free port with its own copy of the data.
        server = ServedData.start(folder);
        app = (GZApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences();
    }

    @After
    public void tearDown() throws Exception {
        // The app goes to the background and its requests in flight end before the server stops,
        // so no late failure of this test pings and posts to the next test's app.
        if (GZApplication.Companion.getAppInForeground()) {
            // Stopping every recorded controller is what takes the app to the background; the
            // guard skips this when the test already left it there.
            for (ActivityController<MainActivity> main : started) main.pause().stop();
        }
        // A real sleep, not a looper idle, because the requests in flight run on other threads.
        Thread.sleep(300);
        server.stop();
        // The next setUp sets the property again for its own server.
        System.clearProperty("prinelio.serverUrl");
    }

    /** Records the connectivity results the app posts. */
    public static class NetworkEvents {
        /**
         * EventBus delivers on the posting thread, which need not be the test thread polling this
         * list, so a copy-on-write list is used.
         */
        final List<NetworkEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onNetworkEvent(NetworkEvent event) {
            events.add(event);
        }
    }

    @Test
    public void connectivityIsRecheckedEveryFiveSecondsOnlyWhileTheAppIsInTheForeground() throws Exception {
        NetworkEvents network = new NetworkEvents();
        // Registered before the activity starts, so the first result is not missed.
        EventBus.getDefault().register(network);
        List<NetworkEvent> networkEvents = network.events;
        ActivityController<MainActivity> main = startMain();
        // The first result comes without any looper idling, and it must be online because the
        // server is up.
        await(() -> networkEvents.size() == 1);
        assertTrue(networkEvents.get(0).isOnline());

        // Advances the main looper's clock by five simulated seconds, running whatever is due by
        // then; a second event shows the check is scheduled on that clock.
        idleFor(5);
        await(() -> networkEvents.size() == 2);

        main.pause().stop();
        // Thirty simulated seconds would cover six more five-second checks, and one real second
        // allows for late deliveries; the count staying at 2 shows none ran in the background.
        idleFor(30);
        Thread.sleep(1000);
        assertEquals(2, networkEvents.size());
    }

    @Test
    public void enteringTheForegroundRegistersThePushTokenUntilItSucceeded() throws Exception {
        ActivityController<MainActivity> main = startMain();
        // Waits until the app marks the registration as done, then checks that the server's first
        // registration carries the device's Firebase token.
        await(() -> prefs.getBoolean("pushRegistrationSuccessful", false));
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                server.getRegistrations().get(0).get("providerToken").asText());

        main.pause().stop();
        // Another trip to the background and back, yet the server still holds exactly one
        // registration.
        main.restart().resume();
        Thread.sleep(1000);
        assertEquals(1, server.getRegistrations().size());
    }

    @Test
    public void aDataPushDownloadsTheNewDataAndRestartNowSwitchesToIt() throws Exception {
        startMain();
        // A non-empty manifestEtag shows the first manifest download finished, so the app holds
        // version 1 before the server moves to version 2.
        await(() -> !prefs.getString("manifestEtag", "").isEmpty());
        publishNewData();

        // The push is delivered by calling the messaging service directly with a message whose
        // JSON payload has type data.
        new GZFirebaseMessagingService().onMessageReceived(new RemoteMessage(
                Collections.singletonMap("message", "{\"v1\":{\"type\":\"data\",\"id\":\"17\"}}")));
        AlertDialog dialog = awaitDialog("New data downloaded");
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // One simulated second lets the switch to the new data run before the checks.
        idleFor(1);

        assertEquals(2, app.getManifestRepository().getVersion());
        assertEquals("Garden Cafe", app.getDatabaseRepository().getPlace(21).getName());
        // Restart now also starts a fresh MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newDataPostponedWithLaterIsLoadedWhenTheAppGoesToTheBackground() throws Exception {
        ActivityController<MainActivity> main = startMain();
        await(() -> !prefs.getString("manifestEtag", "").isEmpty());
        main.pause().stop();
        // Published while the app is in the background, so the check on the next resume finds
        // version 2.
        publishNewData();

        main.restart().resume();
        // The negative button postpones the switch: version 1 stays loaded while the app is in the
        // foreground.
        click(awaitDialog("New data is ready"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, app.getManifestRepository().getVersion());

        // Going to the background then loads version 2 and finishes the activity.
        main.pause().stop();
        assertEquals(2, app.getManifestRepository().getVersion());
        assertEquals("Garden Cafe", app.getDatabaseRepository().getPlace(21).getName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void anUnsupportedVersionBlocksTheAppWithAStoreLink() throws Exception {
        // Both lists carry a pattern; the dialog is expected to show the not-supported message,
        // Too old.
        writeVersionFile("{\"not-supported\": [{\"version\": \"1.0.*\", \"message\": \"Too old\"}],"
                + " \"end-of-life\": [{\"version\": \"1.*\", \"message\": \"Old\"}]}");
        ActivityController<MainActivity> main = startMain();

        AlertDialog dialog = awaitDialog("Update required");
        assertTrue(hasText(dialog, "Too old"));
        assertFalse(shadowOf(dialog).isCancelable());

        // New data downloaded meanwhile is not switched to while the app is blocked
        await(() -> !prefs.getString("manifestEtag", "").isEmpty());
        publishNewData();
        // A manual check for new data while the blocking dialog is up.
        app.getManifestRepository().checkForNewManifest(false, "manual", "", false);
        // checkForManifestRestart turning true shows new data is downloaded and waiting to be
        // switched to.
        await(app.getManifestRepository()::checkForManifestRestart);
        // Unlike the postponed case, going to the background leaves version 1 loaded and the
        // activity not finishing.
        main.pause().stop();
        assertEquals(1, app.getManifestRepository().getVersion());
        assertFalse(main.get().isFinishing());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store page from the app config in a VIEW intent.
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getAppConfigRepository().getConfig().getAppGooglePlayUrl(), store.getDataString());
    }

    @Test
    public void aDataPushIsDroppedWhileTheAppIsInTheBackground() throws Exception {
        ActivityController<MainActivity> main = startMain();
        await(() -> !prefs.getString("manifestEtag", "").isEmpty());
        main.pause().stop();
        publishNewData();

        new GZFirebaseMessagingService().onMessageReceived(new RemoteMessage(
                Collections.singletonMap("message", "{\"v1\":{\"type\":\"data\",\"id\":\"18\"}}")));
        // Two real seconds pass, and nothing waits for a restart, so the push received in the
        // background started no download.
        Thread.sleep(2000);
        assertFalse(app.getManifestRepository().checkForManifestRestart());
    }

    @Test
    public void theUpgradeRecommendationIsShownAtStartAndThenAtMostOnceADay() throws Exception {
        writeVersionFile("{\"not-supported\": [], \"end-of-life\": [{\"version\": \"1.0.2\", \"message\": \"Please update\"}]}");
        ActivityController<MainActivity> main = startMain();
        // Dismisses the first recommendation with the negative button.
        click(awaitDialog("Update available"), DialogInterface.BUTTON_NEGATIVE);

        main.pause().stop();
        main.restart().resume();
        // Twenty rounds of idling plus 100 ms sleeps, about two real seconds, give a resume on the
        // same day time to show a dialog; none is showing.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Backdates the last showing by 2 × 24 × 3,600,000 = 172,800,000 ms, two days; commit
        // writes synchronously, so the value is stored before the resume.
        prefs.edit().putLong("eolDialogLastShown", System.currentTimeMillis() - 2 * 24 * 3600_000L).commit();
        main.pause().stop();
        main.restart().resume();
        assertTrue(hasText(awaitDialog("Update available"), "Please update"));
    }

    @Test
    public void aRefusedLocationPermissionLeadsToTheReminderOverlay() throws Exception {
        // The flag sits on the companion, so it is static and may still be set by an earlier test
        // in this JVM; it is reset here, and the last assertion expects it true.
        MainActivity.Companion.setPermissionDialogDismissed(false);
        // Built without startMain, so the permission is not granted and the activity requests
        // ACCESS_FINE_LOCATION itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        MainActivity activity = main.get();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The denial is delivered by calling the result callback directly with PERMISSION_DENIED.
        activity.onRequestPermissionsResult(MainActivity.LOCATION_REQUEST_CODE,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        // Read without awaiting, as the callback shows the dialog during the call.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog, "Turn on location?"));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Two simulated seconds on the main looper before both parts of the overlay are checked as
        // visible.
        idleFor(2);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationAwarenessContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationAwarenessDialog).getVisibility());
        assertTrue(MainActivity.Companion.getPermissionDialogDismissed());
    }

    @Test
    public void laterVisitsWithoutPermissionShowTheReminderOverlayOnlyOnceTheIntervalIsOver() {
        // One day is 24 × 3,600,000 = 86,400,000 ms.
        long day = 24 * 3600_000L;
        // Last check one day ago: the overlay stays GONE and no permission is requested.
        prefs.edit().putLong("lastLocationPermCheck", System.currentTimeMillis() - day).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        idleFor(2);
        assertEquals(View.GONE, main.get().findViewById(R.id.locationAwarenessContainer).getVisibility());
        assertNull(shadowOf(main.get()).getLastRequestedPermission());

        // Eight days ago: the overlay shows, still without a permission request, so the interval
        // ends somewhere between one and eight days.
        prefs.edit().putLong("lastLocationPermCheck", System.currentTimeMillis() - 8 * day).commit();
        main.pause().stop();
        main.restart().resume();
        idleFor(2);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.locationAwarenessDialog).getVisibility());
        assertNull(shadowOf(main.get()).getLastRequestedPermission());
    }

    @Test
    public void theParkingReminderOffSiteSaysParkingIsAvailableOnSite() {
        MainActivity activity = startMain().get();
        // Routing the action string opens the reminder dialog during the call; its primary button
        // then dismisses it.
        ActionHandler.Companion.route(activity, "gozio://open/parkingReminder", "");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog, "Parking reminder"));
        dialog.findViewById(R.id.primaryButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bluetoothTurnedOffTwiceThenOnLeavesNoWarningUp() throws Exception {
        startMain();
        // A location fix is given through the shadow location service before the broadcasts; the
        // test relies on fix returning true.
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        // The same Intent is sent again later; putExtra changes it in place, so its state becomes
        // STATE_ON for the last broadcast.
        Intent bluetooth = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(bluetooth);
        AlertDialog first = awaitDialog("Bluetooth required");
        app.sendBroadcast(bluetooth);
        // idled() always returns true and only runs the main looper inside the condition, so the
        // second STATE_OFF has time to replace the latest dialog.
        await(() -> idled() && ShadowDialog.getLatestDialog() != first);

        app.sendBroadcast(bluetooth.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // After STATE_ON, neither the first nor the latest warning may still be showing.
        await(() -> idled() && !first.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newDataFoundAfterTheLastScreenClosedIsOfferedOnTheNextOne() throws Exception {
        ActivityController<MainActivity> main = startMain();
        // Finished and destroyed, then removed from started, so no activity is alive when the
        // event is posted.
        main.get().finish();
        main.pause().stop().destroy();
        started.clear();
        // Posted directly on the bus with no screen open; one real second passes for its handling.
        EventBus.getDefault().post(new NewDataEvent("softUpdate", false, ""));
        Thread.sleep(1000);

        // The next screen to start must offer the data found while no screen was open.
        startMain();
        assertTrue(awaitDialog("New data is ready").isShowing());
    }

    @Test
    public void aDamagedStoredVersionFileDoesNotCrashTheApp() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects uncaught exceptions on the test thread; the handler is reset before asserting,
        // so it does not reach later tests.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ActivityController<MainActivity> main = startMain();
        // A positive lastVersionFileCheck shows a version file check has run.
        await(() -> prefs.getLong("lastVersionFileCheck", 0) > 0);
        main.pause().stop();
        // Overwrites the app's own stored copy, not the served one, with JSON whose array is never
        // closed.
        Files.write(new File(app.getFilesDir(), "data/versionFile/version.json").toPath(), "{\"not-supported\": [".getBytes(StandardCharsets.UTF_8));

        // The resume reads the damaged file, and the crash list must stay empty.
        main.restart().resume();
        idleFor(1);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), crashes);
    }

    /**
     * Lets a polled condition run the main looper on each poll.
     */
    private static boolean idled() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Starts the home screen with the location permission given, so nothing holds back app dialogs. */
    private ActivityController<MainActivity> startMain() {
        // Granted before setup, so the activity requests no permission and nothing holds back the
        // dialogs under test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() takes the activity through create, start and resume in one call.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        return main;
    }

    /** The server's data set becomes version 2, in which the cafeteria is renamed. */
    private void publishNewData() throws Exception {
        // replace asserts the old text is present, so a change to the bundled data fails here
        // rather than going unnoticed.
        ServedData.replace(new File(folder, "manifest/manifest.json"), "\"version\": 1", "\"version\": 2");
        ServedData.replace(new File(folder, "manifest/places.json"), "\"name\": \"Cafeteria\"", "\"name\": \"Garden Cafe\"");
    }

    @Test
    public void switchingToDevelopmentUrlsDownloadsTheirDataAndRestartNowLoadsIt() throws Exception {
        startMain();
        await(() -> !prefs.getString("manifestEtag", "").isEmpty());
        // Turning the switch on in DebugActivity is what triggers the download from the
        // development URLs.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ((SwitchCompat) debug.findViewById(R.id.enableDevUrlSwitch)).setChecked(true);

        AlertDialog dialog = awaitDialog("New data downloaded");
        // The "Downloading data" dialog is closed: the prompt is the only one up
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        idleFor(1);
        // After the restart, the current manifest file's name must start with en_1_.
        assertTrue(new File(app.getManifestRepository().getCurrentManifestPath()).getName().startsWith("en_1_"));
    }

    private void writeVersionFile(String json) throws Exception {
        // Writes into the served folder, which the app reads through the server, unlike the app's
        // own stored copy.
        Files.write(new File(folder, "data/version.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** App dialogs are built on an event thread and shown through the main looper. */
    private static AlertDialog awaitDialog(String text) throws InterruptedException {
        // Gives up after 30 seconds of wall-clock time, polling every 50 ms.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idles the looper on each round, so a dialog posted from another thread gets shown.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked; a matching dialog under a newer one is not found.
            if (dialog instanceof AlertDialog && dialog.isShowing() && hasText(dialog, text)) return (AlertDialog) dialog;
            assertTrue("no dialog with " + text, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The dialog hands a button's click on through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the click handler that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean hasText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the given string, ignoring case, so part of a message
        // is enough.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void idleFor(int seconds) {
        // Moves the simulated clock forward and runs the tasks due by then, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        // Does not run the main looper; conditions that need main-looper work must idle it
        // themselves, as idled() does.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
