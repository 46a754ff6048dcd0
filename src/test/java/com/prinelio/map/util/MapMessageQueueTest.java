/*
 * Posts two messages to a MapMessageQueue with delays of 500 ms and 100 ms, checks that none
 * drains before the clock moves, then advances Robolectric's main-looper clock in steps. At 200 ms
 * only the 100 ms message drains, and at 500 ms take returns the other, so messages leave by due
 * time, not by post order.
 */
package com.prinelio.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapMessageQueueTest {

    @Test
    public void messagesLeaveOnlyOnceDueAndInDueOrder() throws InterruptedException {
        MapMessageQueue queue = new MapMessageQueue();
        MapMessage late = MapMessage.obtain(1);
        MapMessage early = MapMessage.obtain(1);
        queue.post(late, 500);
        queue.post(early, 100);
        List<MapMessage> due = new ArrayList<>();

        // drainTo returns the count it moved, and since nothing is due yet, both messages stay
        // queued.
        assertEquals(0, queue.drainTo(due));
        assertEquals(2, queue.size());

        // Robolectric's clock, which MapMessage reads, moves only when the test advances it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        queue.drainTo(due);
        assertEquals(Collections.singletonList(early), due);
        assertEquals(1, queue.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(late, queue.take());
        assertEquals(0, queue.size());
    }
}
