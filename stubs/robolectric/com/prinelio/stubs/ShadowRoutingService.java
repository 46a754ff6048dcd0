// A plain stand-in for the routing engine (libgoroute): reads no route files; a run feeds it a site's map points and entrances.
package com.prinelio.stubs;

import com.prinelio.map.PlaceMapId;
import com.prinelio.map.RoutingService;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the routing engine behind RoutingService's native methods. It reads no route
 * files: a run feeds it the points the engine would hold for a site (point) and the site's
 * entrances (entrance), and it answers from them. Setup succeeds; a new engine (native_init, once
 * per app) holds no points or entrances. A point's route location is the nearest fed entrance of
 * its site and building, with the walk from there as its accuracy (the point itself, walk 0, where
 * none is fed); route distances are answered from fed values, a nearest parking spot from the fed
 * parking points, and null where nothing fed answers, which RoutingService reads as "no route"
 * ({-1, -1}) or "not found". Distances are in map units (feet).
 */
@Implements(value = RoutingService.class, isInAndroidSdk = false)
public class ShadowRoutingService {

    // Added to a straight-line distance for each floor between the two points
    private static final double FLOOR_CHANGE_COST = 50;

    private static final List<Point> points = new CopyOnWriteArrayList<>();
    private static final List<Point> entrances = new CopyOnWriteArrayList<>();

    private static final class Point {
        final int site;
        final int building;
        final int floor;
        final String key;
        final float x;
        final float y;
        final double latitude;
        final double longitude;
        final float parkingReach;

        Point(int site, int building, int floor, String key, float x, float y,
              double latitude, double longitude, float parkingReach) {
            this.site = site;
            this.building = building;
            this.floor = floor;
            this.key = key;
            this.x = x;
            this.y = y;
            this.latitude = latitude;
            this.longitude = longitude;
            this.parkingReach = parkingReach;
        }
    }

    /**
     * Feeds one point of a site's map: its map key on that site, building and floor, its map
     * position (x, y) and its geographic one. A parkingReach above 0 makes it a parking spot,
     * found as the nearest parking for positions on its floor within that distance of it.
     */
    public static void point(int site, int building, int floor, String key, float x, float y,
                             double latitude, double longitude, float parkingReach) {
        points.add(new Point(site, building, floor, key, x, y, latitude, longitude, parkingReach));
    }

    /** Feeds one entrance of a site's building: its floor, map position and geographic one. */
    public static void entrance(int site, int building, int floor, float x, float y,
                                double latitude, double longitude) {
        entrances.add(new Point(site, building, floor, "", x, y, latitude, longitude, 0));
    }

    // The static block only logs and loads the engine's libraries. It is skipped because
    // Robolectric cannot run the Kotlin companion's constructor it starts with: that constructor
    // takes kotlin.jvm.internal.DefaultConstructorMarker, which is not public in kotlin-stdlib 1.3.
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void native_init() {
        points.clear();
        entrances.clear();
    }

    @Implementation
    protected boolean native_setup(Object thiz, int version, String sitePath) {
        return true;
    }

    private static Point find(int site, int building, int floor, String key) {
        for (Point p : points) {
            if (p.site == site && p.building == building && p.floor == floor && p.key.equals(key)) return p;
        }
        return null;
    }

    @Implementation
    protected double[] native_get_geoforpoi(int site, int building, int floor, String key) {
        Point p = find(site, building, floor, key);
        if (p == null) return null;
        // The route ends at the nearest entrance; the walk from it is the accuracy value
        Point at = p;
        double walk = 0;
        for (Point e : entrances) {
            if (e.site != site || e.building != building) continue;
            double d = walk(e.floor, e.x, e.y, p);
            if (at == p || d < walk) {
                at = e;
                walk = d;
            }
        }
        return new double[] {at.site, at.building, at.floor, at.x, at.y, at.latitude, at.longitude, walk};
    }

    // The straight line plus a fixed cost per floor between
    private static double walk(int floor, float x, float y, Point p) {
        return Math.hypot(p.x - x, p.y - y) + FLOOR_CHANGE_COST * Math.abs(p.floor - floor);
    }

    @Implementation
    protected PlaceMapId native_get_nearestparking(int site, int building, int floor, float x, float y) {
        Point nearest = null;
        double nearestDistance = 0;
        for (Point p : points) {
            if (p.parkingReach <= 0 || p.site != site || p.building != building || p.floor != floor) continue;
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= p.parkingReach && (nearest == null || d < nearestDistance)) {
                nearest = p;
                nearestDistance = d;
            }
        }
        return nearest == null ? null : new PlaceMapId(nearest.site, nearest.building, nearest.floor, nearest.key);
    }

    /**
     * The walking distance to the point, then the distance closest places are ranked by (the
     * same): the straight line plus a fixed cost per floor between. The location is on the
     * point's site when that site has fed points in the location's building.
     */
    @Implementation
    protected double[] native_get_distancetopoi(int locBuilding, int locFloor, float locX, float locY,
                                                int site, int building, int floor, String key) {
        Point p = find(site, building, floor, key);
        if (p == null) return null;
        boolean onSite = false;
        for (Point q : points) onSite |= q.site == site && q.building == locBuilding;
        if (!onSite) return null;
        double distance = walk(locFloor, locX, locY, p);
        return new double[] {distance, distance};
    }
}
