package com.prinelio.map;

/**
 * Serves as a key for map lookups related to a floor
 */
public class FloorMapId {
    public int site;
    public int building;
    public int floor;

    protected volatile int hashcode;

    public FloorMapId() {
    }

    public FloorMapId(int site, int building, int floor) {
        this.site = site;
        this.building = building;
        this.floor = floor;
    }

    public FloorMapId(FloorMapId id) {
        this.site = id.site;
        this.building = id.building;
        this.floor = id.floor;
    }

    /**
     * Computed from the current fields on each call, as they are public and may change.
     * Example: site 1, building 2, floor 3 gives 18, then 560, then 7283.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 17*result + site;
        result = 31*result + building;
        result = 13*result + floor;
        hashcode = result;
        return hashcode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a plain FloorMapId.
        if (getClass() != obj.getClass())
            return false;
        final FloorMapId other = (FloorMapId) obj;
        if (site != other.site)
            return false;
        if (building != other.building)
            return false;
        if (floor != other.floor)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "FloorMapId{" +
                "site=" + site +
                ", building=" + building +
                ", floor=" + floor +
                '}';
    }
}
