/*
 * Runs an offline place search for "Cafeteria" against the bundled data set and expects a place of
 * that name as the first result.
 */
package com.prinelio.client.data.repository;

import static org.junit.Assert.assertEquals;

import com.prinelio.client.GZApplication;
import com.prinelio.client.data.domain.SearchItem;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline search over the bundled data set. */
@RunWith(RobolectricTestRunner.class)
public class SearchRepositoryTest {

    @Test
    public void anOfflinePlaceSearchFindsThePlace() throws Exception {
        GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();
        // The callback hands its items over through a blocking queue, so the test waits up to 30
        // s; on timeout poll returns null and the test fails at get(0).
        BlockingQueue<List<? extends SearchItem>> results = new LinkedBlockingQueue<>();
        app.getSearchRepository().queryOffline("type=place,search=Cafeteria,key=,site=-1", (items, query) -> results.add(items));

        assertEquals("Cafeteria", results.poll(30, TimeUnit.SECONDS).get(0).getName());
    }
}
