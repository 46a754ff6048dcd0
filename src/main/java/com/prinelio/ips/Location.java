/*
 * Holds one device position that combines an indoor-positioning result (site, region, building,
 * floor, x/y) with a GPS fix (latitude, longitude, accuracy, bearing), each guarded by its own
 * validity flag. The constructor marks the location off site with an unknown region and both parts
 * invalid, and callers fill the public fields afterwards. The presence queries classify the site
 * from siteId and region, and the distance methods use a flat-earth approximation on the GPS
 * coordinates.
 */
package com.prinelio.ips;

public class Location {

  public static final int IPS_REGION_UNKNOWN = 0;
  public static final int IPS_REGION_OFF_SITE = 1;
  public static final int IPS_REGION_NO_IPS = 2;
  public static final int IPS_REGION_IPS = 3;
  public static final int IPS_REGION_OUTDOOR = 4;
  public static final int IPS_REGION_PARKING_LEVEL = 5;
  public static final int IPS_REGION_PARKING_SPOT = 6;
  public static final int IPS_REGION_AT_NO_IPS_SITE = 7;
  public static final int IPS_REGION_PARKING_SPOT_OUTDOOR = 8;
  public static final int IPS_REGION_IPS_OUTDOOR = 9;
  public static final int IPS_REGION_NOT_DETERMINED = 99;

  private static double RADIUS_EARTH_M = 6371000;
  private static double RADIUS_EARTH_KM = 6371;
  private static double RADIUS_EARTH_FT = 20902231.64;

  // Descriptor of location map source
  public String provider;
  // Device timestamp mentioned in IPS response
  public long timeStamp;
  // SiteId from IPS response
  public int siteId;
  // Inferred specific region of current site
  public int region;
  // Validity of ips calculated fields
  public boolean validIPS;
  // Map location fields
  public int buildingId;
  public int floorId;
  public float x;
  public float y;
  public float accuracy;
  public float heading;
  // Device timestamp for GPS location
  public long coreTimeStamp;
  // Gps location fields
  public double coreLatitude;
  public double coreLongitude;
  // Accuracy for GPS
  public float coreAccuracy;
  // Direction for GPS
  public float coreBearing;
  // Validity of coreLocation
  public boolean validCore;

  public Location(String provider) {
    this.provider = provider;
    this.timeStamp = 0;
    // -1 is the no-site sentinel that isOffSite, onMappedSite and getPresenceString all test.
    this.siteId = -1;
    this.region = IPS_REGION_UNKNOWN;
    this.validIPS = false;
    this.coreTimeStamp = 0;
    this.validCore = false;
  }

  public boolean isOffSite() {
    return this.siteId == -1;
  }

  public boolean onMappedSite() {
    return this.siteId != -1 && this.region != IPS_REGION_AT_NO_IPS_SITE;
  }

  public boolean onUnMappedSite() {
    return this.region == IPS_REGION_AT_NO_IPS_SITE;
  }

  /**
   * Region NO_IPS is checked before the site checks, so a location with siteId -1 but region
   * NO_IPS still reports onsite_no_ips, while an unmapped site reports offsite.
   */
  public String getPresenceString() {
    if (this.region == IPS_REGION_NO_IPS) {
      return "onsite_no_ips";
    } else if (this.siteId == -1 || this.region == IPS_REGION_AT_NO_IPS_SITE) {
      return "offsite";
    } else {
      return "onsite";
    }
  }

  // Distance between this location and parameter location (meters)
  public double distanceFrom(Location location) {
    // -1 means at least one side lacks a valid GPS fix, so callers must check for it before
    // treating the result as a distance.
    double distance = -1;
    if (this.validCore && location.validCore) {
      distance = distanceInMetersBetween(this.coreLatitude, this.coreLongitude,
          location.coreLatitude, location.coreLongitude);
    }
    return distance;
  }

  /**
   * Uses this location's stored coordinates without checking validCore, so an unset fix measures
   * from latitude 0, longitude 0.
   */
  public double distanceFrom(double lat, double lng) {
    return distanceInMetersBetween(this.coreLatitude, this.coreLongitude, lat, lng);
  }

  // Distance (meters) between two lat-long points using Pythagorean theorem
  public static double distanceInMetersBetween(double lat1, double lon1, double lat2, double lon2) {
    double x = Math.toRadians(lat2 - lat1);
    // The longitude difference is scaled by the cosine of the mean latitude, so east-west degrees
    // shrink toward the poles. For example, a 0.001 degree latitude step gives x ≈ 1.745e-5 rad
    // and y = 0, and d times 6371000 is about 111 m.
    double y = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));

    double d = Math.sqrt(x * x + y * y);
    return RADIUS_EARTH_M * d;
  }

  @Override
  public String toString() {
    return "Location{" +
        "provider='" + provider + '\'' +
        ", siteId=" + siteId +
        ", region=" + region +
        ", validIPS=" + validIPS +
        ", timeStamp=" + timeStamp +
        ", buildingId=" + buildingId +
        ", floorId=" + floorId +
        ", x=" + x +
        ", y=" + y +
        ", accuracy=" + accuracy +
        ", heading=" + heading +
        ", validCore=" + validCore +
        ", coreTimeStamp=" + coreTimeStamp +
        ", coreLatitude=" + coreLatitude +
        ", coreLongitude=" + coreLongitude +
        ", coreAccuracy=" + coreAccuracy +
        ", coreBearing=" + coreBearing +
        '}';
  }
}
