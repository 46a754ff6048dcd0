/*
 * Opens the About screen and checks its app version, data version and data status texts. It checks
 * that the end-user agreement row starts WebViewActivity with the eula page and its title, and
 * that taps on the data status start PreviewDataActivity only on the sixth tap.
 */
package com.prinelio.client.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.prinelio.client.R;
import com.prinelio.client.ui.webview.WebViewActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The About screen shows the versions and the data status, its rows open their pages, and the
 * sixth tap on the status opens the data preview switch.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionsOpensItsPagesAndHidesThePreviewBehindSixTaps() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Two seconds of main-looper time lets the screen's posted work fill in its texts before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("1.0.2.922", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.dataVersion)).getText().toString());
        TextView status = activity.findViewById(R.id.dataDownloadStatus);
        // Passes the status text as the failure message, so a mismatch shows what was displayed.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Last download:"));

        activity.findViewById(R.id.endUserAgreementRow).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("data://eula.html", page.getStringExtra("url"));
        assertEquals(activity.getString(R.string.end_user_agreement), page.getStringExtra("toolbarTitle"));

        // After five taps nothing has started; getNextStartedActivity returns null when no
        // activity is waiting.
        for (int i = 0; i < 5; i++) status.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The sixth tap is the one that must start the preview screen.
        status.performClick();
        assertEquals(PreviewDataActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
