/*
 * Checks how the app's data set is loaded and replaced, using the application object that
 * Robolectric creates. The first test reads the records of the bundled set on a fresh install. The
 * second corrupts a file in the current set and expects loadData to report failure. The third
 * serves a changed copy of the bundled set from a local DataServer and points the app at it
 * through the prinelio.serverUrl system property. It then waits for a NewDataEvent, which this
 * class receives as an EventBus subscriber, and checks the switch and the reload.
 */
package com.prinelio.client.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinelio.client.GZApplication;
import com.prinelio.client.ServedData;
import com.prinelio.client.data.event.NewDataEvent;
import com.prinelio.stubs.server.DataServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ManifestRepositoryTest {

    /**
     * Each test gets its own folder, removed afterwards, so the served copy never changes the
     * files under src/main/assets.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Filled on whichever thread EventBus posts on while the test thread polls it, hence a
     * copy-on-write list.
     */
    private final List<String> newDataEvents = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onNewDataEvent(NewDataEvent event) {
        newDataEvents.add(event.getType());
    }

    @Test
    public void freshInstallLoadsTheBundledDataSet() {
        GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();

        // Checked first, because the remaining assertions read the records of that initial load.
        assertTrue(GZApplication.Companion.getInitialManifestLoadSuccessful());
        ManifestRepository manifestRepository = app.getManifestRepository();
        assertEquals(1, manifestRepository.getVersion());
        assertTrue(new File(manifestRepository.getCurrentManifestPath(), "HTML/survey.html").isFile());
        assertEquals("Cafeteria", app.getDatabaseRepository().getPlace(21).getName());
        assertEquals(2, app.getDatabaseRepository().getAllPhysicians().size());
        assertEquals(1, app.getAppConfigRepository().getMapSiteList().size());
    }

    @Test
    public void aBrokenDataFileMakesLoadDataFail() throws Exception {
        GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();
        ManifestRepository manifestRepository = app.getManifestRepository();

        // Writes an unterminated JSON array over places.json in the current set, so that file can
        // no longer be parsed.
        Files.write(new File(manifestRepository.getCurrentManifestPath(), "places.json").toPath(), "[{".getBytes());

        assertFalse(manifestRepository.loadData());
    }

    @Test
    public void aNewerDataSetIsDownloadedAndLoadedAfterTheSwitch() throws Exception {
        GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();
        ManifestRepository manifestRepository = app.getManifestRepository();
        // Registering lets onNewDataEvent record the events posted while the download runs.
        EventBus.getDefault().register(this);

        File folder = temp.newFolder();
        copy(new File("src/main/assets/manifest").toPath(), new File(folder, "manifest").toPath());
        // Raising the version to 2 makes the served set newer, and renaming the cafeteria lets the
        // test see later that the new records were loaded.
        ServedData.replace(new File(folder, "manifest/manifest.json"), "\"version\": 1", "\"version\": 2");
        ServedData.replace(new File(folder, "manifest/places.json"), "\"name\": \"Cafeteria\"", "\"name\": \"Garden Cafe\"");
        DataServer server = new DataServer(folder, 0).start();
        // The property points the app at this server for this test only; the finally block clears
        // it again.
        System.setProperty("prinelio.serverUrl", server.getBaseUrl());
        try {
            manifestRepository.checkForNewManifest(false, "start", "", false);
            // Polls every 100 ms for at most 200 rounds, about 20 s, and stops as soon as any
            // NewDataEvent has arrived.
            for (int i = 0; i < 200 && newDataEvents.isEmpty(); i++) Thread.sleep(100);

            // The switch to the downloaded set must succeed, and the soft update type must be
            // among the recorded events, before the reload is checked.
            assertTrue(manifestRepository.checkForManifestRestart());
            assertTrue(newDataEvents.contains(NewDataEvent.SOFT_UPDATE_TYPE));
            assertTrue(manifestRepository.loadData());
            assertEquals(2, manifestRepository.getVersion());
            assertEquals("Garden Cafe", app.getDatabaseRepository().getPlace(21).getName());
        } finally {
            System.clearProperty("prinelio.serverUrl");
            server.stop();
        }
    }

    /**
     * Files.walk visits each directory before the entries beneath it, so the target directory
     * exists by the time a file inside it is copied; Files.copy fails if a target file already
     * exists.
     */
    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path source : walk.collect(Collectors.toList())) {
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) Files.createDirectories(target);
                else Files.copy(source, target);
            }
        }
    }
}
