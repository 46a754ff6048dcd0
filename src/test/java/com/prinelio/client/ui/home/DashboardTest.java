/*
 * Covers two behaviours of the dashboard in MainActivity. Each test builds the activity and then
 * idles the main looper for two seconds of looper time before reading views. One test finds the
 * card around the "Maps & Locations" text, clicks it and checks which activity was started next.
 * The other edits the served config so that wait times show only when the card is expanded, then
 * reloads the manifest data before the activity is built. It expands the first row and checks that
 * the icon stays visible while the wait-time container is gone.
 */
package com.prinelio.client.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import com.prinelio.client.GZApplication;
import com.prinelio.client.R;
import com.prinelio.client.ServedData;
import com.prinelio.client.ui.map.MapsLocationsActivity;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A dashboard link card with an app link opens that screen of the app. Expanding the wait-time
 * card keeps the first row's icon while that place has no wait time.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void mapsCardOpensMapsAndLocations() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two seconds let delayed main-thread work that fills the dashboard run before the
        // search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Maps & Locations", View.FIND_VIEWS_WITH_TEXT);
        for (View text : found) {
            // The walk goes up from the matching text to its nearest CardView ancestor, because
            // the test clicks the card and not the text view.
            for (ViewParent card = text.getParent(); card != null; card = card.getParent()) {
                if (card instanceof CardView) {
                    ((CardView) card).performClick();
                    // Stopping at the nearest card keeps an enclosing card from being clicked as
                    // well.
                    break;
                }
            }
        }

        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity returns the one the click produced.
        assertEquals(MapsLocationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expandingTheWaitTimeCardKeepsTheIconOfAPlaceWithoutAWaitTime() throws Exception {
        // The card shows its wait times only when expanded; offline the ER has none
        GZApplication gz = (GZApplication) RuntimeEnvironment.getApplication();
        // The config in the current manifest directory is edited in place, so loadData must run
        // afterwards for the repository to read the edited value. assertTrue fails the test if
        // loading fails.
        ServedData.replace(new File(gz.getManifestRepository().getCurrentManifestPath(), "config.json"),
                "\"show_waittime_when_collapsed\": true", "\"show_waittime_when_collapsed\": false");
        assertTrue(gz.getManifestRepository().loadData());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The first child of the cardItems list is the row that gets expanded.
        View row = ((RecyclerView) activity.findViewById(R.id.cardItems)).getChildAt(0);
        row.findViewById(R.id.expandCollapseArea).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.cardIcon).getVisibility());
        // The container must be GONE, not merely INVISIBLE, while the place has no wait time.
        assertEquals(View.GONE, row.findViewById(R.id.waitTimeContainer).getVisibility());
    }
}
