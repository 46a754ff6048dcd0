/*
 * Declares one data contract for sites, buildings, floors, places, opening times, parking, map
 * lookups, physicians and favorites, so callers depend on a single interface rather than on
 * separate stores. Single-record lookups return nullable types, so callers must handle null.
 * Collection queries return non-null lists or maps.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.ExternalPlace
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.domain.PhysicianLanguage
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.domain.SiteLandmark
import com.prinelio.client.data.domain.SitePoi

interface DatabaseDataSource {

    // Sites
    fun getSite(id: Int): Site?
    fun getSiteFromMapId(mapId: Int): Site?

    // Buildings
    fun getBuilding(id: Int): SiteBuilding?
    fun getAllMappedBuildings(site: Site): List<SiteBuilding>
    /**
     * A building map id is resolved only together with the Site passed in, and a floor map id only
     * together with a SiteBuilding, so the parent must already be known.
     */
    fun getBuildingFromMapId(site: Site, mapBuildingId: Int): SiteBuilding?
    fun getBuildingFromMapLocation(mapLocation: MapLocation): SiteBuilding?

    // Floors
    fun getDefaultFloor(building: SiteBuilding): Floor?
    fun getFloorFromMapId(building: SiteBuilding, mapFloorId: Int): Floor?

    // Places
    fun getPoi(id: Int): SitePoi?
    fun getLandmark(id: Int): SiteLandmark?
    fun getExternalPlace(id: Int): ExternalPlace?
    fun getPlace(id: Int): Place?
    fun getPlacesByGroupId(placeGroupId: String): List<Place>
    fun getAllPois(): List<SitePoi>
    fun getAllSites(): List<Site>
    fun getAlwaysSearchablePlaces(): List<Place>
    /**
     * This method and getOnsiteSearchablePlaces below differ in name only by the case of one
     * letter. The second also takes a site id, so a caller must pick the spelling deliberately.
     */
    fun getOnSiteSearchablePlaces(): List<SitePoi>
    fun getOnsiteSearchablePlaces(siteId: Int): List<SitePoi>
    fun getOnSitePlaceByLocation(mapLocation: MapLocation): SitePoi?
    fun getDisplayPlaceName(place: Place): String

    // Times
    fun getOpenTime(place: Place): String
    fun getOpenHours(place: Place): String

    // Site / Building / Parking for place
    fun getPlaceSiteAndBuildingName(sitePoi: SitePoi): String

    fun getParkingPoi(parkingLocation: ParkingLocation): SitePoi?
    fun getBuildingsParkingPlacesMap(mapSite: Site): HashMap<SiteBuilding, List<Place>>

    // Maps
    fun getMappedSites(): List<Site>
    /**
     * LinkedHashMap iterates in insertion order, so callers see buildings and their floors in the
     * order the implementation added them. getBuildingsParkingPlacesMap returns a plain HashMap,
     * which gives no such order.
     */
    fun getBuildingsFloorsMap(mapSite: Site): LinkedHashMap<SiteBuilding, List<Floor>>
    /**
     * Unlike getFloorFromMapId, this takes raw map ids for site, building and floor instead of
     * domain objects.
     */
    fun getFloor(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int): Floor?
    fun getLandmarkByLocation(mapLocation: MapLocation): SiteLandmark?

    // Physicians
    fun getPhysician(id: Int): Physician?
    fun getAllPhysicians(): List<Physician>
    fun getPhysicianSpecialties(): List<String>
    fun getPhysicianLanguages(): List<PhysicianLanguage>

    // Favorites
    fun syncFavorite(place: Place, shouldAdd: Boolean)
    /**
     * Favorites use one method per type with a Boolean flag instead of separate add and remove
     * calls. The overload is chosen by whether the argument is a Place or a Physician.
     */
    fun syncFavorite(physician: Physician, shouldAdd: Boolean)
    fun isFavorite(place: Place): Boolean
    fun isFavorite(physician: Physician): Boolean
    fun getFavoritePlaces(): List<Place>
    fun getFavoritePhysicians(): List<Physician>
    fun migrateDeprecatedFavorites()
    fun clearFavorites()
}
