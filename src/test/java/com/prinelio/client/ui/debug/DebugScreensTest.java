/*
 * Exercises the hidden debug screen in three ways. It types the debug code into a search field,
 * lists the mapped sites through the change pcaps button, and fetches a site's path captures from
 * a local DataServer. The server runs over a temporary folder holding one capture for site 1, and
 * each server test stops it and clears prinelio.serverUrl in a finally block. The waits combine
 * short real sleeps with main-looper idling, and they poll until a list has rows or a time limit
 * passes.
 */
package com.prinelio.client.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import com.prinelio.client.R;
import com.prinelio.client.ServedData;
import com.prinelio.client.ui.search.SearchActivity;
import com.prinelio.stubs.server.DataServer;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hidden debug screen: typing its code into the search opens it; "change pcaps" lists the
 * mapped sites and a site shows the path captures the server holds for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    /**
     * Holds the pathcaptures tree that the server reads; it is removed after each test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theDebugCodeOpensTheDebugScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchType", "all");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.searchInputField);
        input.setText("GOZ!0");
        // Two seconds of looper time lets the search field's posted handling run before the test
        // checks what it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), started.getComponent().getClassName());
        // Once the code has opened the screen, the field is empty again.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aSiteShowsItsPathCapturesFromTheServer() throws Exception {
        DataServer server = serveALobbyWalkCapture();
        try {
            DebugActivity debug = openThePathCaptureSites();
            RecyclerView sites = debug.findViewById(R.id.siteList);
            // The first row is the only mapped site in the bundled data set.
            assertEquals("Prinelio Medical Center", ((TextView) sites.getChildAt(0).findViewById(R.id.siteName)).getText().toString());
            sites.getChildAt(0).performClick();

            // Polls for up to 20 s: it sleeps 50 ms, runs a second of looper time and looks up the
            // capture list again, because the list may not exist or be filled until the fetch
            // ends.
            long end = System.currentTimeMillis() + 20_000;
            RecyclerView pcaps = null;
            while ((pcaps == null || pcaps.getChildCount() == 0) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                pcaps = debug.findViewById(R.id.pcapsList);
            }
            // Expects one row, from the single file served for site 1.
            assertEquals(1, pcaps.getChildCount());
            assertEquals("lobby-walk.pcap", ((TextView) pcaps.getChildAt(0).findViewById(R.id.pcapNotesText)).getText().toString());
        } finally {
            server.stop();
            System.clearProperty("prinelio.serverUrl");
        }
    }

    @Test
    public void clearDuringTheFirstFetchListsEachCaptureOnce() throws Exception {
        DataServer server = serveALobbyWalkCapture();
        try {
            DebugActivity debug = openThePathCaptureSites();
            ((RecyclerView) debug.findViewById(R.id.siteList)).getChildAt(0).performClick();
            while (debug.findViewById(R.id.clearButton) == null) shadowOf(Looper.getMainLooper()).runOneTask();
            // Tapped while the list's first fetch is still queued, so both fetches wait together
            debug.findViewById(R.id.clearButton).performClick();

            RecyclerView pcaps = debug.findViewById(R.id.pcapsList);
            long end = System.currentTimeMillis() + 5_000;
            // Runs for the full 5 s rather than stopping early, so a late second delivery has time
            // to arrive before the count.
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // Checks the adapter's count rather than the visible children, so a capture added
            // twice would show as 2.
            assertEquals(1, pcaps.getAdapter().getItemCount());
        } finally {
            server.stop();
            System.clearProperty("prinelio.serverUrl");
        }
    }

    /** Serves the bundled data with one path capture, lobby-walk.pcap, for site 1. */
    private DataServer serveALobbyWalkCapture() throws Exception {
        // The folder is named 1 to match the site id whose captures the test requests.
        File captures = new File(temp.getRoot(), "pathcaptures/1");
        // mkdirs returns false if the folder could not be created, so the setup fails at once.
        assertTrue(captures.mkdirs());
        Files.write(new File(captures, "lobby-walk.pcap").toPath(), new byte[] {1, 2, 3});
        // The caller owns the returned server and must stop it.
        return ServedData.start(temp.getRoot());
    }

    /**
     * Builds DebugActivity, taps change pcaps and idles one second, so the site list is filled
     * before callers read its rows.
     */
    private static DebugActivity openThePathCaptureSites() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        debug.findViewById(R.id.changePcapsButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return debug;
    }
}
