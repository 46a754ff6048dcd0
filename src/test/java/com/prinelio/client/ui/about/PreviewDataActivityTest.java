package com.prinelio.client.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.prinelio.client.R;
import com.prinelio.client.util.SettingsUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The preview switch turns the preview data set on, which moves the data address to the preview
 * one, and tells the user the app restarts. (Its OK button ends the process, so it is not pressed.)
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewDataActivityTest {

    @Test
    public void theSwitchTurnsOnPreviewDataAndAnnouncesTheRestart() {
        assertFalse(SettingsUtil.Companion.getDataEndpointUrl().contains("/preview/"));
        PreviewDataActivity activity = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
        CompoundButton previewSwitch = activity.findViewById(R.id.previewDataSwitch);
        assertFalse(previewSwitch.isChecked());

        previewSwitch.performClick();

        assertTrue(SettingsUtil.Companion.isDataPreviewEnabled());
        assertTrue(SettingsUtil.Companion.getDataEndpointUrl().contains("/m/c/preview/v6/"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.development_data_enabled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
