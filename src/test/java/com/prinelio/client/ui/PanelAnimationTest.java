/*
 * Puts two bare views in a frame layout on a set-up activity and runs AnimationUtil's
 * slideOutAndSlideIn on them with a 300 ms duration. It checks the visibility of both views right
 * after the call and again once the animation has had time to finish.
 */
package com.prinelio.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.util.AnimationUtil;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Swapping the map's bottom panels: the hidden panel ends GONE, which is what the level buttons
 * test before opening a panel, and the other one is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelAnimationTest {

    @Test
    public void theHiddenPanelEndsGoneAndTheOtherIsShown() {
        PreviewDataActivity activity = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View navigationBar = new View(activity);
        View levels = new View(activity);
        levels.setVisibility(View.GONE);
        root.addView(navigationBar);
        root.addView(levels);
        activity.setContentView(root);
        // Runs the pending main-looper tasks before the animation starts.
        shadowOf(Looper.getMainLooper()).idle();

        AnimationUtil.Companion.slideOutAndSlideIn(activity, navigationBar, levels, 300);
        // Right after the call the outgoing panel is still visible; it changes only as the
        // animation runs.
        assertEquals(View.VISIBLE, navigationBar.getVisibility());
        // Three seconds of looper time covers the 300 ms animation with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.GONE, navigationBar.getVisibility());
        assertEquals(View.VISIBLE, levels.getVisibility());
    }
}
