package com.prinelio.client.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewParent;
import com.prinelio.client.ui.map.MapsLocationsActivity;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A dashboard link card with an app link opens that screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void mapsCardOpensMapsAndLocations() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Maps & Locations", View.FIND_VIEWS_WITH_TEXT);
        for (View text : found) {
            for (ViewParent card = text.getParent(); card != null; card = card.getParent()) {
                if (card instanceof CardView) {
                    ((CardView) card).performClick();
                    break;
                }
            }
        }

        assertEquals(MapsLocationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
