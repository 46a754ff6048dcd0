package com.prinelio.map;

/**
 * Serves as a key for map lookups by site, building, floor and map key
 */
public class PlaceMapId {
    public int siteId;
    public int buildingId;
    public int floorId;
    public String key;

    public PlaceMapId(int siteId, int buildingId, int floorId, String key) {
        this.siteId = siteId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.key = key;
    }
}
