package com.prinelio.client.ui.foodmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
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

/** The cafeteria's menu of today, read from the data server: one tab per menu, with its categories and dishes. */
@RunWith(RobolectricTestRunner.class)
public class FoodMenuActivityTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private DataServer server;

    @After
    public void stopServer() {
        System.clearProperty("prinelio.serverUrl");
        if (server != null) server.stop();
    }

    @Test
    public void todaysMenusShowAsTabsWithTheirDishes() throws Exception {
        File feed = new File(temp.newFolder("feeds"), "cafeteria_menu.json");
        ObjectMapper json = new ObjectMapper();
        ObjectNode menu = (ObjectNode) json.readTree(new File("src/main/assets/feeds/cafeteria_menu.json"));
        ((ObjectNode) menu.get("menus").get(0)).put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        json.writeValue(feed, menu);
        server = new DataServer(temp.getRoot(), 0).start();
        System.setProperty("prinelio.serverUrl", server.getBaseUrl());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodMenuActivity.class).putExtra("placeId", 21)
                .putExtra("menuFeedUrl", "https://data.service.example/feeds/cafeteria_menu.json");
        FoodMenuActivity activity = Robolectric.buildActivity(FoodMenuActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.foodMenuPager);
        for (int i = 0; i < 300 && pager.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ((TabLayout) activity.findViewById(R.id.foodMenuTab)).getTabCount());
        // Which menu comes first depends on the time of day (the one being served leads)
        for (String shown : new String[] {"Breakfast", "Hot Plates", "Scrambled eggs", "Lunch", "Grill", "Grilled chicken sandwich"}) {
            ArrayList<View> found = new ArrayList<>();
            pager.findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(shown, !found.isEmpty());
        }
    }
}
