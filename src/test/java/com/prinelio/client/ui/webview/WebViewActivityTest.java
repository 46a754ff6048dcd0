package com.prinelio.client.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.prinelio.client.GZApplication;
import com.prinelio.client.R;
import com.prinelio.client.data.service.NetworkService;
import com.prinelio.stubs.server.DataServer;
import java.io.File;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The in-app browser: bundle:// pages come from the app's html assets, data:// pages from the
 * installed data set, and a web page shows the "online only" page while the app is offline.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Holds the files of the data server for the offline test, and JUnit deletes it after each
     * test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private final GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();

    /**
     * The offline test points the app at a dead server through this system property, and clearing
     * it keeps that address out of later tests.
     */
    @After
    public void clearServer() {
        System.clearProperty("prinelio.serverUrl");
    }

    private String loaded(String url, String title) {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url).putExtra("toolbarTitle", title);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Runs the main-thread tasks queued during setup, so a load that is posted rather than
        // done at once is still seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, ((TextView) activity.findViewById(R.id.toolbarTitleText)).getText().toString());
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void bundledPageLoadsFromTheAppAssets() {
        assertEquals("file:///android_asset/html/oss_legal.html", loaded("bundle://oss_legal.html", "Legal Notes"));
    }

    @Test
    public void dataSetPageLoadsFromTheInstalledDataSet() {
        String url = loaded("data://survey.html", "Feedback");

        assertTrue(url, url.startsWith("file://"));
        // The path must name an existing file, so the data set has to be installed on the test's
        // file system and not only the url formed.
        assertTrue(url, new File(Uri.parse(url).getPath()).isFile());
        assertTrue(url, url.endsWith("/HTML/survey.html"));
    }

    @Test
    public void webPageWhileOfflineShowsTheOnlineOnlyPage() throws Exception {
        // The data server is unreachable, so the connectivity check finds the app offline
        DataServer server = new DataServer(temp.getRoot(), 0).start();
        // The server was started on port 0, so it took a free port. It is stopped at once, so its
        // base url now names an address nothing listens on.
        server.stop();
        System.setProperty("prinelio.serverUrl", server.getBaseUrl());
        app.getNetworkService().checkConnectivity(0L);
        // The test polls for up to 200 × 50 ms = 10 s for the check to mark the app offline, and
        // the assertion below fails if it never does.
        for (int i = 0; i < 200 && NetworkService.Companion.isOnline(); i++) Thread.sleep(50);

        assertEquals("file:///android_asset/html/online_only.html", loaded("https://www.prinelio.example/", "Prinelio"));
    }

    @Test
    public void onePressOfBackGoesOnePageBack() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "bundle://oss_legal.html").putExtra("toolbarTitle", "Legal Notes");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Builds a history of the loaded asset and then two web pages, so there is a page to go
        // back to.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://www.prinelio.example/visit");
        shadowOf(web).pushEntryToHistory("https://www.prinelio.example/visit/hours");
        // The web view hands its key events to the screen's key listener (its engine is not here)
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // A back press sends a down event and an up event. Sending both and expecting one goBack
        // shows that the pair counts as one step back, not two.
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
