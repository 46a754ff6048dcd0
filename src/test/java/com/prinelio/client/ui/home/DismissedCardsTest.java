/*
 * Tests dismissing the survey card on the dashboard. Before each test a copy of the bundled
 * wait-time feed is served from a temporary folder through DataServer, and its base URL is put in
 * prinelio.serverUrl; after each test the property is cleared and the server stopped. Each test
 * opens MainActivity and reports a position fix through ShadowLocationServiceNative, then polls
 * with await until the survey card is shown or gone. The first test dismisses the card, routes the
 * dismissedCards link, and uses pause then resume after each step. The second checks that two
 * quick taps on close remove only the survey card.
 */
package com.prinelio.client.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;
import com.prinelio.client.R;
import com.prinelio.client.util.ActionHandler;
import com.prinelio.stubs.ShadowLocationServiceNative;
import com.prinelio.stubs.server.DataServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * On site, the dashboard shows the dismissible survey card; once dismissed it stays hidden, and
 * the gozio://show/dismissedCards link brings it back on the next visit to the dashboard. A double
 * tap on its close button dismisses that card alone.
 */
@RunWith(RobolectricTestRunner.class)
public class DismissedCardsTest {

    /**
     * findViewsWithText matches this text case-insensitively as a substring of a view's text.
     */
    private static final String SURVEY = "Tell us how we did";

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private DataServer server;

    @Before
    public void startServer() throws Exception {
        // The dashboard reads the wait-time feed on every refresh
        Path feeds = temp.newFolder("feeds").toPath();
        // The copy goes under feeds/ in the served root, so the server finds the feed at
        // feeds/er_wait_times.json.
        Files.copy(Paths.get("src/main/assets/feeds/er_wait_times.json"), feeds.resolve("er_wait_times.json"));
        server = new DataServer(temp.getRoot(), 0).start();
        System.setProperty("prinelio.serverUrl", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("prinelio.serverUrl");
        server.stop();
    }

    @Test
    public void aDismissedCardComesBackAfterTheRestoreLink() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fix places the user at x 10, y 20 on floor 1, and assertTrue requires the call to
        // report success before the card is awaited.
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        CardView survey = await(activity, true);
        assertNotNull(survey);

        survey.findViewById(R.id.cardCloseButton).performClick();
        // Pausing and resuming runs the activity's resume path again, so the hidden state is
        // checked after a fresh pass and not only right after the click.
        controller.pause().resume();
        assertNull(await(activity, false));

        // The link goes through the app's action handler with an empty third argument. Only the
        // following resume is expected to bring the card back.
        ActionHandler.Companion.route(activity, "gozio://show/dismissedCards", "");
        controller.pause().resume();
        assertNotNull(await(activity, true));
    }

    @Test
    public void aDoubleTapOnCloseDismissesOnlyThatCard() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowLocationServiceNative.fix(1, 1, 1, 10f, 20f, 33.906, -84.354, 3f));
        View close = await(activity, true).findViewById(R.id.cardCloseButton);

        // The second tap lands while the card is still on its way out
        close.performClick();
        // The second tap must not dismiss a second card, which the title of the card now at
        // position 0 checks.
        close.performClick();
        assertNull(await(activity, false));
        // findViewHolderForAdapterPosition(0) gives the holder bound to adapter position 0, which
        // must be the "Doctor" card once only the survey card has gone.
        View first = ((RecyclerView) activity.findViewById(R.id.dashboardCardsContainer)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Doctor", ((TextView) first.findViewById(R.id.titleText)).getText().toString());
    }

    /** Waits for the dashboard, which refreshes its cards off the main thread, to show or not show the survey card. */
    private static CardView await(MainActivity activity, boolean shown) throws InterruptedException {
        // The loop runs up to 100 rounds, and each round advances 500 ms of looper time and then
        // sleeps 20 ms of real time so work off the main thread can finish. It stops as soon as
        // the card's presence matches shown; otherwise the state after the last round is returned
        // and the caller's assertion fails.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if ((surveyCard(activity) != null) == shown) break;
            Thread.sleep(20);
        }
        // The card is looked up again, not kept from the loop, so the result reflects the last
        // idle.
        return surveyCard(activity);
    }

    private static CardView surveyCard(MainActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, SURVEY, View.FIND_VIEWS_WITH_TEXT);
        for (View text : found) {
            // Matches that are not shown are skipped, so a survey text still in the hierarchy
            // inside a hidden view does not count as a visible card.
            if (!text.isShown()) continue;
            for (ViewParent card = text.getParent(); card != null; card = card.getParent()) {
                // The nearest CardView ancestor of the text is taken as the survey card.
                if (card instanceof CardView) return (CardView) card;
            }
        }
        // Returns null when no shown match sits inside a card.
        return null;
    }
}
