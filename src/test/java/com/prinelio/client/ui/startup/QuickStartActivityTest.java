/*
 * Starts the onboarding screen under Robolectric and checks that its pager and its tab strip each
 * hold three entries and that the first page shows the maps title. It then clicks close and
 * expects MainActivity to be started and the screen to be finishing.
 */
package com.prinelio.client.ui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import com.prinelio.client.R;
import com.prinelio.client.ui.home.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The onboarding pages: one page and one dot per page, and the close button leads home. */
@RunWith(RobolectricTestRunner.class)
public class QuickStartActivityTest {

    @Test
    public void showsThePagesAndClosesToHome() {
        QuickStartActivity activity = Robolectric.buildActivity(QuickStartActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.quickStartViewPager);
        // The adapter count and the tab count are checked apart, so a dot strip that is out of
        // step with the pages fails the test.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.quickStartTabLayout)).getTabCount());
        TextView title = pager.getChildAt(0).findViewById(R.id.quickStartTitle);
        assertEquals(activity.getString(R.string.quick_start_maps_title), title.getText().toString());

        activity.findViewById(R.id.closeButton).performClick();

        // Robolectric records started intents instead of launching them. If close started nothing,
        // getNextStartedActivity gives null and the test fails on getComponent.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
