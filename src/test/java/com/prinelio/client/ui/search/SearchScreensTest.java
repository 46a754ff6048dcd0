package com.prinelio.client.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import androidx.test.platform.app.InstrumentationRegistry;
import com.prinelio.client.R;
import com.prinelio.client.ui.adapter.search.SearchListViewItem;
import com.prinelio.client.ui.adapter.search.SearchResultMessage;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.util.ActionHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The doctor search shows its filter row, filled from the bundled doctors; the place search has
 * none. Scrolling the results down folds the search input away, scrolling back brings it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SearchActivity open(String actionUrl) {
        PreviewDataActivity host = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
        ActionHandler.Companion.route(host, actionUrl, "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void doctorSearchFillsItsFilters() {
        SearchActivity activity = open("gozio://open/doctors");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.physicianSearchFilter).getVisibility());
        Spinner specialties = activity.findViewById(R.id.specialtyList);
        assertEquals(3, specialties.getAdapter().getCount());
        assertEquals("Cardiology", specialties.getAdapter().getItem(1));
        Spinner languages = activity.findViewById(R.id.languageList);
        assertEquals("Spanish", languages.getAdapter().getItem(2));
    }

    @Test
    public void placeSearchHasNoFiltersAndScrollingDownHidesTheInput() {
        // As on a phone: outside touch mode the list would take focus and scroll itself back.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchType", "places").putExtra("searchQuery", "");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.searchFragmentContainer);
        assertEquals(PlacesSearchFragment.class, fragment.getClass());
        assertEquals(View.GONE, activity.findViewById(R.id.physicianSearchFilter).getVisibility());

        List<SearchListViewItem> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add(new SearchResultMessage(R.string.start_your_search_above, R.drawable.ic_start_search));
        }
        fragment.setInitialScreen(rows);
        shadowOf(Looper.getMainLooper()).idle();
        View input = activity.findViewById(R.id.searchInputContainer);
        RecyclerView list = activity.findViewById(R.id.searchResultList);

        list.scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, input.getLayoutParams().height);

        list.scrollBy(0, -300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(input.getLayoutParams().height > 0);
    }
}
