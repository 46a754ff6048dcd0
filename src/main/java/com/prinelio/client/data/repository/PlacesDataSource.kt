/*
 * Contract for looking up sites, buildings, floors, places, points of interest, landmarks and
 * parking from manifest data loaded by loadData. Single lookups return a nullable result, so
 * callers must handle a missing id or location, while collection queries return lists or maps.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.ExternalPlace
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.domain.SiteLandmark
import com.prinelio.client.data.domain.SitePoi
import java.io.File

/**
 * Contract for data sources and repositories that return data related to places.
 */
interface PlacesDataSource {

    /**
     * Takes the active manifest directory, like PhysiciansDataSource.loadData, and reports success
     * as a Boolean.
     */
    fun loadData(activeManifestDir: File): Boolean

    /**
     * Looks up by id; getSiteFromMapId looks up by map id, so the two ids are different keys.
     */
    fun getSite(id: Int): Site?

    fun getSiteFromMapId(mapId: Int): Site?

    fun getBuilding(id: Int): SiteBuilding?

    fun getBuildingFromMapId(site: Site, mapBuildingId: Int): SiteBuilding?

    fun getBuildingFromMapLocation(mapLocation: MapLocation): SiteBuilding?

    fun getFloorFromMapId(building: SiteBuilding, mapFloorId: Int): Floor?

    fun getDefaultFloor(building: SiteBuilding): Floor?

    fun getFloor(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int): Floor?

    fun getPlace(id: Int): Place?

    fun getPlacesByGroupId(placeGroupId: String): List<Place>

    /**
     * Nullable like the other single lookups.
     */
    fun getExternalPlace(id: Int): ExternalPlace?

    fun getOnSitePlaceByLocation(mapLocation: MapLocation): SitePoi?

    fun getPoi(id: Int): SitePoi?

    fun getLandmark(id: Int): SiteLandmark?

    fun getLandmarkByLocation(mapLocation: MapLocation): SiteLandmark?

    fun getParkingPoi(parkingLocation: ParkingLocation): SitePoi?

    fun getAllPois(): List<SitePoi>

    /**
     * Unlike getMappedSites below, takes no filter.
     */
    fun getAllSites(): List<Site>

    /**
     * Differs from getOnSiteSearchablePlaces below only in the case of one letter, and this one
     * takes a site id.
     */
    fun getOnsiteSearchablePlaces(siteId: Int): List<SitePoi>

    fun getOnSiteSearchablePlaces(): List<SitePoi>

    fun getMappedSites(): List<Site>

    fun getAllMappedBuildings(site: Site): List<SiteBuilding>

    /**
     * Its LinkedHashMap return type keeps buildings in insertion order when iterated.
     */
    fun getBuildingsFloorsMap(mapSite: Site):  LinkedHashMap<SiteBuilding, List<Floor>>

    /**
     * Its HashMap return type gives no order for iterating the buildings.
     */
    fun getBuildingsParkingPlacesMap(mapSite: Site):  HashMap<SiteBuilding, List<Place>>

    fun getAlwaysSearchablePlaces(): List<Place>

    /**
     * Each of these formatting methods returns a non-null String.
     */
    fun getSiteAndBuildingName(sitePoi: SitePoi): String

    fun getDisplayPlaceName(place: Place): String

    fun getOpenHours(place: Place): String

    fun getOpenTime(place: Place): String
}
