/*
 * Plain holder for one navigation step's index, type, icon, attributes and text, plus start and
 * end map key, floor and building.
 */
package com.prinelio.map;

public class NavStepInfo {
    public int index;
    public int type;
    public int iconIndex;
    public int attributes;
    public String text;

    public String startMapKey;
    public int startMapFloorId;
    public int startMapBuildingId;

    public String endMapKey;
    public int endMapFloorId;
    public int endMapBuildingId;
}
