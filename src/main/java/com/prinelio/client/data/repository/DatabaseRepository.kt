/*
 * Implements DatabaseDataSource as a facade: every method forwards its arguments unchanged to one
 * of three injected repositories and returns that call's result. Site, building, floor, place,
 * time, parking and map queries go to placesRepository. Physician queries go to
 * physiciansRepository, and favorite operations go to favoritesRepository. The class keeps no
 * state beyond these three references, so any caching or ordering comes from the delegates.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.domain.SitePoi

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DatabaseRepository @Inject constructor(
    private val placesRepository: PlacesRepository,
    private val physiciansRepository: PhysiciansRepository,
    private val favoritesRepository: FavoritesRepository
) : DatabaseDataSource {

    // --- Sites ---
    override fun getSite(id: Int) = placesRepository.getSite(id)
    /**
     * Each override uses an expression body, so its return type is inferred from the delegate. If
     * a delegate's return type stops matching the interface signature, this class fails to
     * compile.
     */
    override fun getSiteFromMapId(mapId: Int) = placesRepository.getSiteFromMapId(mapId)

    // --- Buildings ---
    override fun getBuilding(id: Int) = placesRepository.getBuilding(id)
    override fun getBuildingFromMapId(site: Site, mapBuildingId: Int) = placesRepository.getBuildingFromMapId(site, mapBuildingId)
    override fun getBuildingFromMapLocation(mapLocation: MapLocation) = placesRepository.getBuildingFromMapLocation(mapLocation)
    override fun getAllMappedBuildings(site: Site) = placesRepository.getAllMappedBuildings(site)

    // --- Floors ---
    override fun getDefaultFloor(building: SiteBuilding) = placesRepository.getDefaultFloor(building)
    override fun getFloorFromMapId(building: SiteBuilding, mapFloorId: Int) = placesRepository.getFloorFromMapId(building, mapFloorId)

    // --- Places ---
    override fun getPoi(id: Int) = placesRepository.getPoi(id)
    override fun getLandmark(id: Int) = placesRepository.getLandmark(id)
    override fun getExternalPlace(id: Int) = placesRepository.getExternalPlace(id)
    override fun getPlace(id: Int) = placesRepository.getPlace(id)
    override fun getPlacesByGroupId(placeGroupId: String) = placesRepository.getPlacesByGroupId(placeGroupId)
    override fun getAllPois() = placesRepository.getAllPois()
    override fun getAllSites() = placesRepository.getAllSites()
    override fun getAlwaysSearchablePlaces() = placesRepository.getAlwaysSearchablePlaces()
    override fun getOnSiteSearchablePlaces() = placesRepository.getOnSiteSearchablePlaces()
    /**
     * This override and the one above differ only by the case of one letter and a siteId
     * parameter. Each forwards to the delegate method with exactly the same spelling, so swapping
     * them changes which query runs.
     */
    override fun getOnsiteSearchablePlaces(siteId: Int) = placesRepository.getOnsiteSearchablePlaces(siteId)
    override fun getOnSitePlaceByLocation(mapLocation: MapLocation) = placesRepository.getOnSitePlaceByLocation(mapLocation)
    override fun getDisplayPlaceName(place: Place) = placesRepository.getDisplayPlaceName(place)

    // --- Times ---
    override fun getOpenTime(place: Place) = placesRepository.getOpenTime(place)
    override fun getOpenHours(place: Place) = placesRepository.getOpenHours(place)

    // --- Site / Building / Parking for place ---
    override fun getPlaceSiteAndBuildingName(sitePoi: SitePoi) = placesRepository.getSiteAndBuildingName(sitePoi)
    /**
     * The getPlaceSiteAndBuildingName override just above forwards to a differently named delegate
     * method, getSiteAndBuildingName. A rename has to be made under both names.
     */
    override fun getParkingPoi(parkingLocation: ParkingLocation) = placesRepository.getParkingPoi(parkingLocation)
    override fun getBuildingsParkingPlacesMap(mapSite: Site) = placesRepository.getBuildingsParkingPlacesMap(mapSite)

    // --- Maps ---
    override fun getMappedSites() = placesRepository.getMappedSites()
    /**
     * The LinkedHashMap is passed through untouched, so callers iterate in whatever order the
     * delegate inserted.
     */
    override fun getBuildingsFloorsMap(mapSite: Site) = placesRepository.getBuildingsFloorsMap(mapSite)
    override fun getFloor(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int) = placesRepository.getFloor(mapSiteId, mapBuildingId, mapFloorId)
    override fun getLandmarkByLocation(mapLocation: MapLocation) = placesRepository.getLandmarkByLocation(mapLocation)

    // --- Physicians ---
    override fun getPhysician(id: Int) = physiciansRepository.getPhysician(id)
    override fun getAllPhysicians() = physiciansRepository.getAllPhysicians()
    /**
     * Delegate names drop the Physician prefix here: getPhysicianSpecialties calls getSpecialties
     * and getPhysicianLanguages calls getLanguages. Searching for the interface name will not find
     * the delegate method.
     */
    override fun getPhysicianSpecialties() = physiciansRepository.getSpecialties()
    override fun getPhysicianLanguages() = physiciansRepository.getLanguages()

    // --- Favorites ---
    override fun syncFavorite(place: Place, shouldAdd: Boolean) = favoritesRepository.syncFavorite(place, shouldAdd)
    /**
     * Kotlin resolves each syncFavorite and isFavorite overload at compile time from the declared
     * argument type. A Place typed as its supertype would therefore not reach the Place overload.
     */
    override fun syncFavorite(physician: Physician, shouldAdd: Boolean) = favoritesRepository.syncFavorite(physician, shouldAdd)
    override fun isFavorite(place: Place) = favoritesRepository.isFavorite(place)
    override fun isFavorite(physician: Physician) = favoritesRepository.isFavorite(physician)
    override fun getFavoritePlaces() = favoritesRepository.getFavoritePlaces()
    override fun getFavoritePhysicians() = favoritesRepository.getFavoritePhysicians()
    /**
     * These two calls take no arguments and return Unit, so their whole effect lies inside
     * favoritesRepository.
     */
    override fun migrateDeprecatedFavorites() = favoritesRepository.migrateDeprecatedFavorites()
    override fun clearFavorites() = favoritesRepository.clearFavorites()
}
