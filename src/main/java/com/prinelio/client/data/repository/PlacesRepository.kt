/*
 * Loads places from places.json in a manifest directory, indexes them in memory, and answers
 * lookups from those indexes. loadData must run first; it empties every index before refilling, so
 * each load replaces the previous data. Places are indexed by id, by type, by map location and by
 * search scope. Lookups by map ids go from a site (through sitesByMapId) to the buildings listed
 * on that site, matched by their mapLocation's mapBuildingId, and then to floors. Opening status
 * and today's hours are built from a place's weekly schedule, using the Calendar day of week,
 * DateUtil and Android string resources.
 */
package com.prinelio.client.data.repository

import android.annotation.SuppressLint
import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.prinelio.client.R
import com.prinelio.client.data.domain.ExternalPlace
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.PlaceTypeEnum
import com.prinelio.client.data.domain.SearchableEnum
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.domain.SiteLandmark
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.domain.WeeklyScheduleEnum
import com.prinelio.client.util.DateUtil
import com.prinelio.client.util.isNotNullOrEmpty
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * There is one instance, so every caller sees the indexes filled by the most recent loadData call.
 */
@Singleton
class PlacesRepository @Inject constructor(var context : Context) : PlacesDataSource {

    /**
     * Holds every loaded place by id, whatever its type; a later place with the same id replaces
     * the earlier one here and in the type maps.
     */
    private val allPlaces: HashMap<Int, Place> = hashMapOf()

    private val sites: HashMap<Int, Site> = hashMapOf()
    /**
     * Keys sites by the mapSiteId of their mapLocation; a site without a mapLocation appears only
     * in sites.
     */
    private val sitesByMapId: HashMap<Int, Site> = hashMapOf()
    private val buildings: HashMap<Int, SiteBuilding> = hashMapOf()
    private val pois: HashMap<Int, SitePoi> = hashMapOf()
    private val landmarks: HashMap<Int, SiteLandmark> = hashMapOf()
    private val externalPlaces: HashMap<Int, ExternalPlace> = hashMapOf()

    /**
     * The key is a MapLocation value, so lookups depend on MapLocation equality; when two POIs
     * share a location, only the last one loaded is kept.
     */
    private val onSiteByMapLocation : HashMap<MapLocation, SitePoi> = hashMapOf()
    private val landmarkByMapLocation : HashMap<MapLocation, SiteLandmark> = hashMapOf()

    /**
     * Holds places marked ALWAYS searchable, in file order; getAlwaysSearchablePlaces hands out
     * this list itself.
     */
    private val alwaysSearchablePlaces: ArrayList<Place> = arrayListOf()
    /**
     * Groups ONSITE-searchable POIs under their resolved site id; allOnSiteSearchPlaces holds the
     * same POIs as one flat list.
     */
    private val onSiteSearchablePlaces: HashMap<Int, ArrayList<SitePoi>> = hashMapOf()
    private val allOnSiteSearchPlaces: ArrayList<SitePoi> = arrayListOf()

    override fun loadData(activeManifestDir: File) : Boolean {
        // Clearing first keeps a second load from mixing old and new places.
        clearData()

        val start = System.currentTimeMillis()
        Timber.d("Loading places from json file places.json")
        // A missing file or invalid JSON throws here or in readValue; because clearData has
        // already run, the repository is then left empty.
        val jsonFile = BufferedInputStream(FileInputStream(File(activeManifestDir, "places.json")))
        val mapper : ObjectMapper =  jacksonObjectMapper()
        // The element type for readValue is inferred from the declared List<Place> type.
        val places: List<Place> = mapper.readValue(jsonFile)

        val end = System.currentTimeMillis()
        Timber.d("places loaded in ${end - start} ms")

        // Each place goes into allPlaces, into at most one search list, and into at most one
        // type-specific map.
        places.forEach(){
            allPlaces[it.id] = it

            //Add to always searchable list
            if (it.searchable == SearchableEnum.ALWAYS) {
                alwaysSearchablePlaces.add(it)
            } else if (it.searchable == SearchableEnum.ONSITE) {
                // Only SitePoi entries can be on-site searchable; a place of any other type marked
                // ONSITE ends up in neither search list.
                if (it is SitePoi) {
                    // A POI with a map location uses its siteId. A POI without one but with a
                    // redirect uses the redirect location's mapSiteId. Otherwise the value is -1.
                    // For example, a POI with no mapLocation and a redirectMapLocation whose
                    // mapSiteId is 3 is filed under key 3.
                    val siteId = if (it.mapLocation != null) {
                        it.siteId
                    } else if (it.navigationInstruction?.redirectPlaceId != null) {
                        it.navigationInstruction.redirectMapLocation?.mapSiteId ?: -1
                    } else {
                        -1
                    }

                    // A value of -1 means no site could be resolved, so the POI is not searchable
                    // on any site.
                    if (siteId != -1) {
                        if (onSiteSearchablePlaces[siteId] == null) {
                            onSiteSearchablePlaces[siteId] = arrayListOf()
                        }
                        onSiteSearchablePlaces[siteId]!!.add(it)
                        allOnSiteSearchPlaces.add(it)
                    }
                }
            }

            // The casts assume that the type field matches the deserialized subclass; a mismatch
            // throws ClassCastException and stops the load partway through.
            when (it.type) {
                PlaceTypeEnum.SITE -> {
                    sites[it.id] = it as Site
                    it.mapLocation?.let { mapLocation ->
                        sitesByMapId[mapLocation.mapSiteId] = it
                    }
                }
                PlaceTypeEnum.BUILDING ->  buildings[it.id] = it as SiteBuilding
                // Unmapped POIs still go into pois; only POIs with a mapLocation are added to the
                // location index.
                PlaceTypeEnum.ONSITE, PlaceTypeEnum.ONSITE_UNMAPPED -> {
                    pois[it.id] = it as SitePoi
                    it.mapLocation?.let { mapLocation ->
                        onSiteByMapLocation[mapLocation] = it
                    }
                }
                PlaceTypeEnum.LANDMARK -> {
                    landmarks[it.id] = it as SiteLandmark
                    it.mapLocation?.let { mapLocation ->
                        landmarkByMapLocation[mapLocation] = it
                    }
                }
                PlaceTypeEnum.EXTERNAL -> {
                    externalPlaces[it.id] = it as ExternalPlace
                }
                else -> {}
            }
        }

        // Returns true whenever parsing succeeds; failures show up as exceptions, never as false.
        return true
    }

    override fun getPlace(id: Int): Place? {
        return allPlaces[id]
    }

    override fun getSite (id: Int): Site? {
        return sites[id]
    }

    /**
     * Returns a copy of the values in HashMap iteration order, not file order.
     */
    override fun getAllSites (): List<Site> {
        return sites.values.toList()
    }

    override fun getSiteFromMapId(mapId: Int) : Site? {
        return sitesByMapId[mapId]
    }

    override fun getBuilding(id: Int) : SiteBuilding? {
        return buildings[id]
    }

    override fun getPoi(id: Int): SitePoi? {
        return pois[id]
    }

    override fun getAllPois () : List<SitePoi> {
        return pois.values.toList()
    }

    override fun getLandmark(id: Int): SiteLandmark? {
        return landmarks[id]
    }

    override fun getExternalPlace(id: Int): ExternalPlace? {
        return externalPlaces[id]
    }

    override fun getAlwaysSearchablePlaces() : List<Place> {
        return alwaysSearchablePlaces
    }

    /**
     * Returns a copy; an unknown site id gives an empty list.
     */
    override fun getOnsiteSearchablePlaces(siteId: Int) : List<SitePoi> {
        return onSiteSearchablePlaces[siteId]?.toList() ?: listOf()
    }

    /**
     * Returns the backing list, not a copy, so its contents change on the next loadData.
     */
    override fun getOnSiteSearchablePlaces() : List<SitePoi> {
        return allOnSiteSearchPlaces
    }


    @SuppressLint("DefaultLocale")
    override fun getOpenTime(place: Place): String {
        when(place.hours?.type){
            null -> return ""
            WeeklyScheduleEnum.ALWAYS_OPEN -> return context.resources.getString(R.string.always_open)
            WeeklyScheduleEnum.ALWAYS_CLOSED -> return context.resources.getString(R.string.closed)
            WeeklyScheduleEnum.DAYLIGHT -> return context.resources.getString(R.string.open_during_daylight)
            // days is indexed through getIndexFromToday (0 = Sunday). The code takes each day's
            // first period as its earliest opening and its last as its latest, so periods are
            // expected in time order.
            WeeklyScheduleEnum.USE_DAYS -> {//USE DAYS
                val days = place.hours?.days
                days?.let{ days ->

                    //get current date/time
                    val date = Date()

                    //check today
                    val timesToday = days[getIndexFromToday(0)]
                    if(timesToday.isNotEmpty()) {

                        //check if we have any hours left for today
                        val firstTimeOpenToday = timesToday[0]
                        // Now is before today's first opening, so a late period from yesterday may
                        // still be running; the -1 passed to DateUtil judges yesterday's last
                        // period against the current time.
                        if (DateUtil.currentTimeBefore(date, firstTimeOpenToday.open, 0)) {
                            val timesYesterday = days[getIndexFromToday(-1)]
                            if (timesYesterday.isEmpty()) {
                                return String.format(
                                    context.resources.getString(R.string.closed_until),
                                    DateUtil.formatOpenCloseTime(firstTimeOpenToday.open)
                                )
                            } else {
                                val latestYesterdaysPlage =
                                    timesYesterday[timesYesterday.size-1]
                                // If yesterday's last period is judged to include now, the result
                                // is open until its close; otherwise it is closed until today's
                                // first opening.
                                if(DateUtil.currentTimeBetween(date, latestYesterdaysPlage.open, latestYesterdaysPlage.close, -1)){

                                    return String.format(
                                        context.resources.getString(R.string.open_until),
                                        DateUtil.formatOpenCloseTime(latestYesterdaysPlage.close)
                                    )
                                }
                                else {
                                    return String.format(
                                        context.resources.getString(R.string.closed_until),
                                        DateUtil.formatOpenCloseTime(firstTimeOpenToday.open)
                                    )
                                }
                            }
                        } else {
                            // Today's periods are scanned in order. The first period still ahead
                            // gives closed until its opening, and the first one containing now
                            // gives open until its close. If every period is over, control falls
                            // through to the checks below.
                            for(plage in timesToday){
                                if (DateUtil.currentTimeBefore(date, plage.open, 0)) {
                                    return String.format(
                                        context.resources.getString(R.string.closed_until),
                                        DateUtil.formatOpenCloseTime(plage.open)
                                    )
                                }   else if (DateUtil.currentTimeBetween(date, plage.open, plage.close, 0)) {
                                    return String.format(
                                        context.resources.getString(R.string.open_until),
                                        DateUtil.formatOpenCloseTime(plage.close)
                                    )
                                 }
                            }
                        }
                    }

                    //check yesterday
                    val timesYesterday = days[getIndexFromToday(-1)]
                    // Reached when today has no periods or all of them are over; yesterday's last
                    // period may still cover the current time.
                    if(timesYesterday.isNotEmpty()) {

                        //check if we have a late night plage from yesterday
                        val careTimeInterval = timesYesterday[timesYesterday.size-1]
                        if(DateUtil.currentTimeBetween(date, careTimeInterval.open, careTimeInterval.close, -1)){
                            return String.format(context.resources.getString(R.string.open_until), DateUtil.formatOpenCloseTime(careTimeInterval.close))
                        }
                    }

                    // Offsets 1 to 7 stay within the range that getIndexFromToday wraps, and
                    // offset 7 is the same weekday next week. For example, on Monday with periods
                    // only on Wednesday, i = 2 gives closed until Wednesday's first opening.
                    for (i in 1..7) {

                        val timesIn = days[getIndexFromToday(i)]

                        if(timesIn.isNotEmpty()) {
                            val firstTimeOpen = timesIn[0]
                            return String.format(
                                context.resources.getString(R.string.closed_until),
                                DateUtil.formatOpenCloseDayAndTime(
                                    time = firstTimeOpen.open,
                                    dayOffset = i
                                )
                            )
                        }

                    }
                }

            }
            else -> return ""
        }
        // Reached for USE_DAYS when days is null or no day in the following week has a period.
        return ""

    }

    /**
     * Lists today's periods as open - close lines joined by newlines, without checking the
     * schedule type; it returns an empty string when hours, days or today's list is empty.
     */
    override fun getOpenHours(place: Place) : String{
        var text = ""
        place.hours?.let {
            it.days?.let{ days ->

                //check today
                val timesToday = days[getIndexFromToday(0)]
                timesToday.forEach {
                    text += DateUtil.formatOpenCloseTime(it.open) + " - " + DateUtil.formatOpenCloseTime(it.close) + "\n"
                }
            }
        }

        // Only the last line's trailing newline is dropped.
        return text.removeSuffix("\n")
    }

    /**
     * Joins the building short name and the site short name, using the POI's map location. The
     * comma appears only when both are non-blank, giving for example "B2, North". The building
     * part is missing when the site is not map-enabled.
     */
    override fun getSiteAndBuildingName(sitePoi: SitePoi): String {
        var siteAndBuildingName = ""
        sitePoi.mapLocation?.let { mapLocation ->
            getSiteFromMapId(mapLocation.mapSiteId)?.let { site ->
                getBuildingFromMapId(site, mapLocation.mapBuildingId)?.let { building ->
                    if(!building.shortName.isBlank()){
                        siteAndBuildingName += building.shortName
                    }
                }
                if(!site.shortName.isBlank()) {
                    if(!siteAndBuildingName.isBlank()){
                        siteAndBuildingName += ", "
                    }
                    siteAndBuildingName += site.shortName
                }
            }
        }
        return siteAndBuildingName
    }

    override fun getDisplayPlaceName(place: Place): String {
        // Falls back to the full name when shortName is empty or only whitespace.
        return if(place.shortName.isNotBlank()){
            place.shortName
        }
        else {
            place.name
        }
    }

    /**
     * Returns null for a site that is not map-enabled. Otherwise it returns the first building
     * listed in buildingsOnSite whose own mapLocation has the matching mapBuildingId.
     */
    override fun getBuildingFromMapId (site: Site, mapBuildingId: Int) : SiteBuilding? {
        if(!site.mapEnabled){
            return null
        }
        site.buildingsOnSite.forEach {
            getBuilding(it.toInt(), mapBuildingId)?.let { buildingIn ->
                return buildingIn
            }
        }
        return null
    }

    override fun getBuildingFromMapLocation (mapLocation: MapLocation) : SiteBuilding? {
        getSiteFromMapId(mapLocation.mapSiteId)?.let { mapSite ->
            return getBuildingFromMapId(mapSite, mapLocation.mapBuildingId)
        }
        return null
    }

    /**
     * Returns the first floor whose mapFloorId equals mapDefaultFloorId; unlike getFloorFromMapId,
     * it does not require the floor to be map-enabled.
     */
    override fun getDefaultFloor (building: SiteBuilding) : Floor? {
        building.floors?.forEach {
            if(it.mapFloorId == building.mapDefaultFloorId){
                return it
            }
        }
        return null
    }

    override fun getOnSitePlaceByLocation (mapLocation: MapLocation) : SitePoi? {
        return onSiteByMapLocation[mapLocation]
    }

    override fun getFloorFromMapId (building: SiteBuilding, mapFloorId: Int): Floor? {
        building.floors?.forEach {
            // A matching floor that is not map-enabled counts as not found.
            if(it.mapFloorId == mapFloorId && it.mapEnabled){
                return it
            }
        }
        return null
    }

    /**
     * Searches only POIs, not other place types; results follow HashMap order.
     */
    override fun getPlacesByGroupId (placeGroupId : String) : List<Place> {
        return pois.values.filter {
            it.groupIds != null
                    && it.groupIds!!.contains(placeGroupId)
        }
    }

    /**
     * Chains three lookups: site by map id, building (null when the site is not map-enabled), then
     * a map-enabled floor. Any miss returns null.
     */
    override fun getFloor (mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int) : Floor? {
        getSiteFromMapId(mapSiteId)?.let { site ->
            getBuildingFromMapId(site ,mapBuildingId)?.let { building ->
                return getFloorFromMapId(building ,mapFloorId)
            }
        }
        return null
    }

    /**
     * Keeps the site's building order. It leaves out buildings that are unknown or have parking
     * disabled, and buildings whose parking-enabled floors resolve no places. Parking ids missing
     * from allPlaces are dropped silently.
     */
    override fun getBuildingsParkingPlacesMap (mapSite: Site) : LinkedHashMap<SiteBuilding , List<Place>>{
        val buildingParkingMap = linkedMapOf<SiteBuilding, List<Place>>()
        mapSite.buildingsOnSite.mapNotNull {
            getBuilding(it.toInt())
        }.filter {   building ->
            building.parkingEnabled
        }.forEach { building ->
            val parkingPlaces = arrayListOf<Place>()
            building.floors?.filter { floor ->
                floor.parkingEnabled
            }?.forEach { floor ->
                floor.parkingPlaceIds?.mapNotNull {
                    getPlace(it.toInt())
                }?.forEach {
                    parkingPlaces.add(it)
                }
            }
            if(parkingPlaces.isNotEmpty()){
                buildingParkingMap[building] = parkingPlaces
            }
        }
        return buildingParkingMap
    }

    /**
     * Includes map-enabled buildings that have at least one floor, in site order. Each value is
     * the building's own floor list, not filtered by the floors' mapEnabled.
     */
    override fun getBuildingsFloorsMap (mapSite: Site) : LinkedHashMap<SiteBuilding , List<Floor>>{
        val buildingFloorMap = linkedMapOf<SiteBuilding, List<Floor>>()
        mapSite.buildingsOnSite.map {
            getBuilding(it.toInt())
        }.filter { building ->
            building != null
                    && building.mapEnabled
                    && building.floors.isNotNullOrEmpty()
        }.forEach { buildingMapped ->
            buildingFloorMap[buildingMapped!!] = buildingMapped.floors!!
        }
        return buildingFloorMap
    }

    override fun getParkingPoi (parkingLocation: ParkingLocation) : SitePoi? {
        // A POI matches only when all four fields equal its map location.
        return getOnSitePlaceByLocation(MapLocation(parkingLocation.mapSiteId, parkingLocation.mapBuildingId, parkingLocation.mapFloorId, parkingLocation.mapKey))
    }

    /**
     * Filters getAllSites, so the order is HashMap order.
     */
    override fun getMappedSites () : List<Site> {
        return getAllSites().filter {
            it.mapEnabled
        }
    }

    override fun getLandmarkByLocation(mapLocation: MapLocation): SiteLandmark? {
        return landmarkByMapLocation[mapLocation]
    }

    /**
     * Collects map-enabled buildings in site order; unlike getBuildingsFloorsMap, it puts no
     * requirement on floors.
     */
    override fun getAllMappedBuildings(site: Site): List<SiteBuilding> {
        return ArrayList<SiteBuilding>().also { buildingList ->
            site.buildingsOnSite.mapNotNull {
                getBuilding(it.toInt())
            }.forEach {
                if (it.mapEnabled) {
                    buildingList.add(it)
                }
            }
        }
    }

    /**
     * Matches on the building's mapLocation.mapBuildingId; a building without a mapLocation never
     * matches.
     */
    private fun getBuilding(siteBuildingId: Int, mapBuildingId: Int): SiteBuilding? {
        getBuilding(siteBuildingId)?.let {
            if (it.mapLocation?.mapBuildingId == mapBuildingId) {
                return it
            }
        }
        return null
    }

    // Day-of-week index (0 = Sunday) shifted by offset days, wrapped into 0..6
    private fun getIndexFromToday(offset: Int): Int {
        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). The single wrap
        // below only covers offsets from -7 to 7. For example, on Saturday with offset 1, 7 - 1 +
        // 1 = 7, which wraps to 0 (Sunday). On Sunday with offset -1, the value is -1, which wraps
        // to 6.
        return (Calendar.getInstance()[Calendar.DAY_OF_WEEK] - 1 + offset)
        .let {
            if (it < 0) {
                7 + it
            } else if (it > 6) {
                it - 7
            } else it
        }
    }

    /**
     * Empties every index; loadData calls this before it parses.
     */
    private fun clearData() {
        alwaysSearchablePlaces.clear()
        onSiteSearchablePlaces.clear()

        allPlaces.clear()
        allOnSiteSearchPlaces.clear()

        sitesByMapId.clear()
        sites.clear()

        sitesByMapId.clear()
        buildings.clear()
        pois.clear()
        onSiteByMapLocation.clear()
        landmarks.clear()
        landmarkByMapLocation.clear()

        externalPlaces.clear()
    }

}
