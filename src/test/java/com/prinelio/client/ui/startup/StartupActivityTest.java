/*
 * Marks the initial data load as failed on the application's shared flag, starts StartupActivity
 * and expects it to start ErrorActivity. It then takes the screen through pause, stop and destroy.
 */
package com.prinelio.client.ui.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.prinelio.client.GZApplication;
import com.prinelio.client.ui.error.ErrorActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** When the data could not be loaded, start-up shows the error screen, and can still be closed. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /**
     * The flag lives on the application's companion and outlives each test, so it is set back to
     * true after every test and later tests don't see a failed load.
     */
    @After
    public void restore() {
        GZApplication.Companion.setInitialManifestLoadSuccessful(true);
    }

    @Test
    public void failedDataLoadShowsTheErrorScreen() {
        GZApplication.Companion.setInitialManifestLoadSuccessful(false);

        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();

        assertEquals(ErrorActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
