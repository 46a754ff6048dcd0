/*
 * Pairs an integer code with an absolute deadline so that it can wait in a delay-ordered queue.
 * obtain or setDelayTime sets the deadline, getDelay reports the time left, and compareTo orders
 * messages by deadline.
 */
package com.prinelio.map.util;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class MapMessage implements Delayed {

    public int what;

    /**
     * Absolute epoch milliseconds, not the relative delay.
     */
    private long delayTime;

    public static MapMessage obtain(int what, long delayMs){
        MapMessage ret = new MapMessage();
        ret.what = what;
        ret.delayTime = System.currentTimeMillis() + delayMs;

        return ret;
    }


    public static MapMessage obtain(int what) {
        return MapMessage.obtain(what, 0);
    }

    public void setDelayTime(long delayMs) {
        this.delayTime = System.currentTimeMillis() + delayMs;
    }

    public long getDelayTime() {
        return delayTime;
    }

    @Override
    public long getDelay(TimeUnit unit) {

        // Goes negative once the deadline has passed.
        return unit.convert(delayTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        
    }

    @Override
    public int compareTo(Delayed o) {

        // Throws ClassCastException for any other Delayed type.
        MapMessage converted = (MapMessage) o;

        // An earlier deadline sorts first: 1000 against 1500 gives -500.
        return (int) (this.delayTime - converted.delayTime);

    }

    public void recycle() {
    }

}
