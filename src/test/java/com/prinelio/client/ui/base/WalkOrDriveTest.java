/*
 * Opens the indoor map for place 22, feeds one fix through the native location stub, taps Let's Go
 * and checks which activity starts. With a fix of accuracy 3, indoor navigation to place 22 starts
 * at once. With accuracy -1, a locating dialog appears; once its walk and drive buttons show, the
 * test chooses walk and expects the same navigation.
 */
package com.prinelio.client.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.prinelio.client.R;
import com.prinelio.client.ui.map.IndoorMapActivity;
import com.prinelio.client.ui.map.IndoorNavActivity;
import com.prinelio.stubs.ShadowGLSurface;
import com.prinelio.stubs.ShadowLocationServiceNative;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Let's Go to the Emergency Department from its indoor map, on its site: with an indoor fix in its
 * building the user walks there at once; without one, after the wait for a fix, the user chooses.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkOrDriveTest {

    /**
     * Shared by both tests; the fix accuracy is the only input that changes.
     */
    private IndoorMapActivity letsGo(float accuracy) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndoorMapActivity.class)
                .putExtra("placeId", 22).putExtra("placeName", "Emergency Department");
        IndoorMapActivity activity = Robolectric.buildActivity(IndoorMapActivity.class, intent).setup().get();
        ShadowGLSurface.idle();
        // Uses the same position in both tests; only the accuracy differs, 3 for a usable indoor
        // fix and -1 for none.
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, accuracy));
        ShadowGLSurface.idle();
        activity.findViewById(R.id.letsGoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Checks the started class and the placeId extra, defaulting to 0 when the extra is missing.
     */
    private static void assertIndoorNavigationTo(int placeId, Intent started) {
        assertEquals(IndoorNavActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(placeId, started.getIntExtra("placeId", 0));
    }

    @Test
    public void withAnIndoorFixInTheSameBuildingTheUserWalks() {
        IndoorMapActivity activity = letsGo(3f);
        assertIndoorNavigationTo(22, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAnIndoorFixTheUserChoosesToWalk() throws Exception {
        IndoorMapActivity activity = letsGo(-1f);
        Dialog locating = ShadowDialog.getLatestDialog();
        // The app waits up to 6 s for a fix before offering the choice
        long end = System.currentTimeMillis() + 15_000;
        // Counts real time rather than looper time: it sleeps 100 ms and drains the main looper
        // until the walk button shows or 15 s pass, more than the 6 s wait.
        while (locating.findViewById(R.id.walkButton).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The drive button must show as well, so that both choices are offered.
        assertEquals(View.VISIBLE, locating.findViewById(R.id.driveButton).getVisibility());

        locating.findViewById(R.id.walkButton).performClick();
        assertIndoorNavigationTo(22, shadowOf(activity).getNextStartedActivity());
    }
}
