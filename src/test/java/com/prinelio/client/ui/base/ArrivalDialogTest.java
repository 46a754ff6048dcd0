/*
 * Shows the arrival dialog on a PreviewDataActivity, used here as a plain BaseActivity, for place
 * 22 and presses its buttons. Level parking starts ParkingActivity for a result and leaves the
 * dialog open. Spot parking starts the map in parking mode and closes the dialog. Cancel closes
 * the dialog and clears the presenter's arrival-dialog flag.
 */
package com.prinelio.client.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import com.prinelio.client.R;
import com.prinelio.client.data.domain.ParkingTypeEnum;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.ui.map.MapsLocationsActivity;
import com.prinelio.client.ui.parking.ParkingActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The buttons of the dialog shown on arrival at a site: save the parking, or just close it. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalDialogTest {

    /**
     * A fresh activity is built for each test in setUp.
     */
    private BaseActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
    }

    /**
     * Every test passes the same place 22 and routing name, so only the parking type differs;
     * getLatestDialog returns the most recently shown dialog.
     */
    private Dialog arrive(ParkingTypeEnum parkingType) {
        activity.showArrivalDialog(22, "Prinelio Medical Center", parkingType, "Emergency Department", false);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void levelParkingOpensTheParkingScreenForTheDestination() {
        Dialog dialog = arrive(ParkingTypeEnum.LEVEL);
        dialog.findViewById(R.id.saveParkingButton).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ParkingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Started for a result with PARKING_REQUEST_CODE, carrying the destination place and its
        // routing name.
        assertEquals(BaseActivity.PARKING_REQUEST_CODE, started.requestCode);
        assertEquals(22, started.intent.getIntExtra("destPlaceId", 0));
        assertEquals("Emergency Department", started.intent.getStringExtra("routingPlaceName"));
        // In the level case the dialog stays open, unlike the spot case below.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void spotParkingOpensTheMapInParkingModeAndCloses() {
        Dialog dialog = arrive(ParkingTypeEnum.SPOT);
        dialog.findViewById(R.id.saveParkingButton).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsLocationsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("LaunchParking", false));
        assertTrue(started.getBooleanExtra("continueToIndoorNav", false));
        assertEquals(22, started.getIntExtra("destPlaceId", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesTheDialog() {
        Dialog dialog = arrive(ParkingTypeEnum.LEVEL);
        // The flag is set by hand so the test can see the cancel button reset it.
        activity.getBasePresenter().setArrivalDialogVisible(true);
        dialog.findViewById(R.id.cancelButton).performClick();
        // Runs any posted dismissal work before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(activity.getBasePresenter().isArrivalDialogVisible());
    }
}
