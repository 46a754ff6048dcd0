/*
 * Checks that the food menu screen builds one tab per menu of today's served feed and puts the
 * menu being served now first. The test reads the bundled cafeteria feed as a JSON tree and sets
 * its first day to today. It moves breakfast's display window an hour ahead and opens lunch's
 * window all day, then writes the feed into a temporary folder. DataServer serves that folder, and
 * the server's base URL goes into the prinelio.serverUrl system property. The screen is then
 * opened with a place id and a feed URL, and the test polls until the pager has an adapter before
 * it reads the tabs and pages.
 */
package com.prinelio.client.ui.foodmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prinelio.client.R;
import com.prinelio.stubs.server.DataServer;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cafeteria's menu of today, read from the data server: one tab per menu, the one being served
 * first, with its categories and dishes.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodMenuActivityTest {

    /**
     * Each test gets a fresh root folder that is deleted afterwards, and the server serves files
     * from under it.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private DataServer server;

    @After
    public void stopServer() {
        // The property is cleared before the server stops so that no later test picks up the URL
        // of a stopped server; server stays null if the test failed before starting it.
        System.clearProperty("prinelio.serverUrl");
        if (server != null) server.stop();
    }

    @Test
    public void todaysMenusShowAsTabsTheOneBeingServedFirst() throws Exception {
        File feed = new File(temp.newFolder("feeds"), "cafeteria_menu.json");
        ObjectMapper json = new ObjectMapper();
        // Reading the feed as a tree lets single fields be changed while the rest of the shipped
        // data stays as it is.
        ObjectNode menus = (ObjectNode) json.readTree(new File("src/main/assets/feeds/cafeteria_menu.json"));
        ObjectNode today = (ObjectNode) menus.get("menus").get(0);
        // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the default locale is.
        today.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // Breakfast is served from in an hour, lunch all day: lunch is the menu being served now
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        // One hour in milliseconds, 60 × 60 × 1000 = 3,600,000.
        long hour = 60 * 60 * 1000L;
        ((ObjectNode) today.get("menu").get(0).get("display_times")).put("from", time.format(new Date(System.currentTimeMillis() + hour)))
                .put("to", time.format(new Date(System.currentTimeMillis() + 2 * hour)));
        ((ObjectNode) today.get("menu").get(1).get("display_times")).put("from", "00:00").put("to", "00:00");
        // The feed lands at feeds/cafeteria_menu.json under the root handed to the server, which
        // is the same path as in the menuFeedUrl extra below.
        json.writeValue(feed, menus);
        server = new DataServer(temp.getRoot(), 0).start();
        System.setProperty("prinelio.serverUrl", server.getBaseUrl());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodMenuActivity.class).putExtra("placeId", 21)
                .putExtra("menuFeedUrl", "https://data.service.example/feeds/cafeteria_menu.json");
        FoodMenuActivity activity = Robolectric.buildActivity(FoodMenuActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.foodMenuPager);
        // The adapter appears only after the feed has been fetched, so the loop waits up to 300 ×
        // 50 ms = 15 s. Each round idles the main looper so that results posted to it can run.
        for (int i = 0; i < 300 && pager.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever the last round posted before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ((TabLayout) activity.findViewById(R.id.foodMenuTab)).getTabCount());
        // getItem(0) is the fragment of the first tab, and its view is the page whose title must
        // be the menu being served.
        View firstPage = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        assertEquals("Lunch", ((TextView) firstPage.findViewById(R.id.foodMenuTitle)).getText().toString());
        // The search covers the whole pager, not only the first page, so texts from either menu's
        // page count.
        for (String shown : new String[] {"Grill", "Grilled chicken sandwich", "Breakfast", "Hot Plates", "Scrambled eggs"}) {
            ArrayList<View> found = new ArrayList<>();
            pager.findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
            // The missing text itself is the failure message.
            assertTrue(shown, !found.isEmpty());
        }
    }
}
