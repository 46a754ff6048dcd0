/*
 * Holds a label's visibility flag, priority, and long and short names, all set by one constructor
 * and publicly writable.
 */
package com.prinelio.map;

public class MapLabel {
    public boolean visible;
    public int priority;
    public String longName;
    public String shortName;

    public MapLabel(boolean visible, int priority, String longName, String shortName) {
        this.visible = visible;
        this.priority = priority;
        this.longName = longName;
        this.shortName = shortName;
    }
}
