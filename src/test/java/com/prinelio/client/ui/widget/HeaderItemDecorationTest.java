/*
 * Fills a RecyclerView in a PreviewDataActivity with two sections, each a header followed by
 * thirty message rows, and attaches HeaderItemDecoration over the SearchResultsAdapter. After each
 * scroll it draws the list and reads the title from the adapter's sticky header view. Scrolling to
 * row 45 and then back to row 10 checks that the sticky title follows the sections in both
 * directions.
 */
package com.prinelio.client.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.prinelio.client.R;
import com.prinelio.client.ui.about.PreviewDataActivity;
import com.prinelio.client.ui.adapter.search.AdapterHeader;
import com.prinelio.client.ui.adapter.search.SearchListViewItem;
import com.prinelio.client.ui.adapter.search.SearchResultMessage;
import com.prinelio.client.ui.adapter.search.SearchResultsAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A search result list keeps the header of the section at its top drawn over the rows. */
@RunWith(RobolectricTestRunner.class)
public class HeaderItemDecorationTest {

    private RecyclerView list;
    private SearchResultsAdapter adapter;

    /**
     * Drawing is what runs the item decoration, so the sticky header view is read only after a
     * full draw onto an off-screen bitmap the size of the list. Idling the main looper first lets
     * the scroll lay out.
     */
    private String stickyTitleAt(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((TextView) adapter.getStickyHeaderView().findViewById(R.id.headerTitle)).getText().toString();
    }

    @Test
    public void drawsTheHeaderOfTheTopSection() {
        // The activity only supplies a context and a window to lay the list out in.
        PreviewDataActivity activity = Robolectric.buildActivity(PreviewDataActivity.class).setup().get();
        List<SearchListViewItem> items = new ArrayList<>();
        for (String section : new String[] {"First", "Second"}) {
            items.add(new AdapterHeader(section, "", null));
            for (int i = 0; i < 30; i++) {
                items.add(new SearchResultMessage(R.string.start_your_search_above, R.drawable.ic_start_search));
            }
        }
        adapter = new SearchResultsAdapter(items, seeMoreItem -> { });
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.addItemDecoration(new HeaderItemDecoration(adapter));
        activity.setContentView(list);

        // The First header is at 0 with its rows at 1–30, and the Second header is at 31 with its
        // rows at 32–61. So row 45 lies in Second and row 10 in First.
        assertEquals("Second", stickyTitleAt(45));
        assertEquals("First", stickyTitleAt(10));
    }
}
