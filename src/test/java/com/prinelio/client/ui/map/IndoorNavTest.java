/*
 * Drives IndoorNavActivity for place 22 with navigation events injected through
 * ShadowMapViewNative.navEvent. ShadowGLSurface.idle runs after each batch of events, before the
 * direction text, the icon and the overlays are read. The second test sends no events and advances
 * the main looper four seconds to reach the prompt that appears when there is no fix.
 */
package com.prinelio.client.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.prinelio.client.R;
import com.prinelio.map.MapViewNative;
import com.prinelio.stubs.ShadowGLSurface;
import com.prinelio.stubs.ShadowMapViewNative;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Turn-by-turn navigation to the Emergency Department: the renderer's steps become direction text
 * with distances, arrival shows the arrival image and is reported; without any fix the user is
 * told to proceed ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorNavTest {

    private IndoorNavActivity navigate() {
        // Place 22 is the destination, and the arrival report is checked for destinationPoiId=22.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndoorNavActivity.class).putExtra("placeId", 22);
        IndoorNavActivity activity = Robolectric.buildActivity(IndoorNavActivity.class, intent).setup().get();
        ShadowGLSurface.idle();
        return activity;
    }

    private static int iconOf(IndoorNavActivity activity) {
        // Returns the resource id the direction icon's drawable was created from, so tests compare
        // icons by id.
        return shadowOf(((ImageView) activity.findViewById(R.id.navDirectionIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stepsShowDirectionsAndArrivalShowsTheImage() {
        IndoorNavActivity activity = navigate();

        // The distance update is sent before the step whose text holds ${STEP_DIST}. The expected
        // text reads 125 while 123 is sent here, so the shown distance is not the raw value.
        ShadowMapViewNative.navEvent(MapViewNative.NAV_STEP_UPDATE_DISTANCE, 0, 123, 300, 0, "");
        ShadowMapViewNative.navEvent(MapViewNative.NAV_STEP, 0, 0, 6, 0, "Turn right in ${STEP_DIST} feet");
        ShadowGLSurface.idle();
        assertEquals("Turn right in 125 feet", ((TextView) activity.findViewById(R.id.navDirectionText)).getText().toString());
        assertEquals(R.drawable.ic_nav_arrow_right, iconOf(activity));
        // The loading overlay must be gone once a step has been shown.
        assertEquals(View.GONE, activity.findViewById(R.id.navigationLoadingOverlay).getVisibility());

        // Ending navigation must show the arrival image and log a PoiArrival event for the
        // destination.
        ShadowMapViewNative.navEvent(MapViewNative.NAV_END_NAV, 0, 0, 0, 0, "");
        ShadowGLSurface.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navArrivalImageContainer).getVisibility());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            reported |= item.msg.startsWith("Event PoiArrival") && item.msg.contains("destinationPoiId=22");
        }
        assertTrue(reported);
    }

    @Test
    public void withoutAFixForThreeSecondsTheUserIsToldToProceedAhead() {
        IndoorNavActivity activity = navigate();
        // Four seconds of looper time, with no event or fix sent, passes the three-second limit
        // named in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("Proceed ahead", ((TextView) activity.findViewById(R.id.navDirectionText)).getText().toString());
        assertEquals(R.drawable.ic_nav_arrow_up, iconOf(activity));
    }
}
