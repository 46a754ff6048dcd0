package com.prinelio.map.util;

import java.util.concurrent.DelayQueue;

/**
 * Holds MapMessages until they come due. take() blocks until the earliest message is due,
 * drainTo collects the messages already due, and size counts every pending message, due or not.
 */
public class MapMessageQueue extends DelayQueue<MapMessage> {

    /*
    Queue the message so it comes due delayMs from now
    */
    public void post(MapMessage msg, long delayMs) {
        msg.setDelayTime(delayMs);
        put(msg);
    }
}
