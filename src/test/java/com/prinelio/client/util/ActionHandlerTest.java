package com.prinelio.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.ui.search.SearchActivity;
import com.prinelio.client.ui.webview.WebViewActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the app's action links lead: the dialer, the app's own screens, the web view or other apps. */
@RunWith(RobolectricTestRunner.class)
public class ActionHandlerTest {

    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes and returns the next recorded start, so each call gives what
     * this route started, or null if it started nothing.
     */
    private Intent route(String url, String title) {
        ActionHandler.Companion.route(host, url, title);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void aPhoneLinkOpensTheDialerAndAnAppLinkItsScreen() {
        Intent dial = route("tel:+15555550100", "Call");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15555550100", dial.getDataString());

        // The last path segment becomes the searchQuery, here 7, with searchType placeGroup and
        // the link title as the toolbar title.
        Intent group = route("gozio://open/places/7", "Clinics");
        assertEquals(SearchActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("placeGroup", group.getStringExtra("searchType"));
        assertEquals("7", group.getStringExtra("searchQuery"));
        assertEquals("Clinics", group.getStringExtra("toolbarTitle"));
    }

    @Test
    public void aPlacesLinkWithoutAGroupOpensThePlaceGroupScreen() {
        Intent group = route("gozio://open/places", "Places");
        assertEquals(SearchActivity.class.getName(), group.getComponent().getClassName());
        // With no segment after places, the query is the empty string, not null.
        assertEquals("", group.getStringExtra("searchQuery"));
    }

    @Test
    public void webLinksOpenInTheAppOrTheBrowser() {
        assertWebView("https://www.prinelio.example/visit", "Visit", route("https://www.prinelio.example/visit", "Visit"));
        // The url parameter is percent-decoded before use: %3A%2F%2F becomes ://, and %3F and %3D
        // give ? and =.
        assertWebView("https://www.prinelio.example/a?b=c",
                "Page", route("gozio://open/browser?url=https%3A%2F%2Fwww.prinelio.example%2Fa%3Fb%3Dc", "Page"));
        assertWebView("data://survey.html", "Feedback", route("gozio://open/feedback", "Feedback"));

        Intent browser = route("gozio://open/nativeBrowser?url=https%3A%2F%2Fwww.prinelio.example%2F", "");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.prinelio.example/", browser.getDataString());
        // No component means the intent is implicit, left for an installed app to resolve instead
        // of the app's WebViewActivity.
        assertNull(browser.getComponent());
    }

    @Test
    public void anExternalAppThatIsNotInstalledFallsBackToItsWebAddress() {
        // As on a device: a link that no installed app handles cannot be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // Nothing handles the scheme in androidURL, so the route falls back to fallbackURL, opened
        // in the in-app web view with the link title.
        Intent started = route("gozio://open/externalApplication?androidURL=prinelioparking%3A%2F%2Fpay"
                + "&fallbackURL=https%3A%2F%2Fparking.prinelio.example%2F", "Pay for parking");

        assertWebView("https://parking.prinelio.example/", "Pay for parking", started);
    }

    /**
     * Checks the three things the web view reads from its intent: the target class, the url extra
     * and the toolbarTitle extra.
     */
    private static void assertWebView(String url, String title, Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("toolbarTitle"));
    }
}
