/*
 * Drives the search screen. The view attaches through takeView, and the setters record the active
 * search type, input text and group id. Each search builds a query string and hands it to
 * SearchRepository, online or offline; the callback turns the results into a flat list of headers,
 * places, physicians, messages and see-more rows. Every query string is stored in lastSearchQuery
 * before the request, and showResults drops any reply whose identifier no longer matches it, so
 * only the newest query reaches the view. Places are ordered by name or by distance: feet buckets
 * when on a mapped site, a plain nearest-first sort when off site. EventBus onsite/offsite events
 * refresh the screen while a view is attached.
 */
package com.prinelio.client.ui.search

import android.os.Handler
import android.os.Looper

import com.prinelio.client.R
import com.prinelio.client.data.domain.ExternalPlace
import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.PlaceGroup
import com.prinelio.client.data.domain.PlaceSortEnum
import com.prinelio.client.data.domain.SearchGroup
import com.prinelio.client.data.domain.SearchItem
import com.prinelio.client.data.domain.SearchResult
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteGroup
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.event.OffsiteOnsiteEvent
import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.data.repository.SearchDataSource
import com.prinelio.client.data.repository.SearchRepository
import com.prinelio.client.data.rest.response.SearchResponse
import com.prinelio.client.data.service.NetworkService
import com.prinelio.client.ui.adapter.search.AdapterHeader
import com.prinelio.client.ui.adapter.search.SearchListViewItem
import com.prinelio.client.ui.adapter.search.SearchResultMessage
import com.prinelio.client.ui.adapter.search.SeeMoreItem
import com.prinelio.ips.Location
import com.prinelio.map.RoutingService

import java.net.URLEncoder
import java.util.ArrayList

import javax.inject.Inject

import kotlin.comparisons.compareBy
import kotlin.comparisons.nullsLast
import kotlin.comparisons.naturalOrder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import timber.log.Timber

/**
 * Holds the view reference and the search state. The injected repositories supply favorites,
 * config, user location and database lookups, and the routing service supplies indoor POI
 * distances.
 */
class SearchPresenter @Inject constructor(
    private val searchRepository: SearchRepository,
    private val databaseRepository: DatabaseRepository,
    private val appConfigRepository: AppConfigRepository,
    private val locationRepository: LocationRepository,
    private val routingService: RoutingService
) : SearchContract.Presenter {

    /**
     * Null before takeView and after dropView. Every use goes through a safe call or a null check,
     * so view updates are skipped while detached.
     */
    private var searchView: SearchContract.View? = null
    /**
     * Last text passed to setSearchInputText. updateSearchScreen uses it to choose between the
     * default list and a rerun of the place group search.
     */
    @Volatile private var searchInputText = ""
    /**
     * Query string of the most recent request, or blank after a blank query. Volatile so that
     * writes here are visible to the repository callbacks that compare against it in showResults.
     */
    @Volatile private var lastSearchQuery = ""
    /**
     * Matched against "all", "places", "physicians" and "placeGroup" below. With any other value,
     * setDefaultList shows an empty list.
     */
    private var searchType = ""
    /**
     * Sent as the key of the offline placeGroup query. It is empty until setSelectedGroupId is
     * called.
     */
    private var selectedGroupId = ""


    /**
     * Registers on the default EventBus so onOffsiteOnsiteEvent is delivered. Pair it with
     * dropView, because EventBus throws if the same subscriber is registered twice.
     */
    override fun takeView(view: SearchContract.View) {
        searchView = view
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters before clearing the view, so no further event is delivered to the presenter
     * after it lets go of the view.
     */
    override fun dropView() {
        EventBus.getDefault().unregister(this)
        searchView = null
    }

    /**
     * Builds the specialty and language filter choices from the local database. An "Any" entry is
     * put at index 0 of each list before both go to the view.
     */
    override fun setupFilter() {
        val specialties = databaseRepository.getPhysicianSpecialties().toMutableList()
        specialties.add(0, "Any")
        // Languages are stored as objects, and only their labels are passed to the view.
        val languages = databaseRepository.getPhysicianLanguages().map { it.label }.toMutableList()
        languages.add(0, "Any")

        searchView?.setFilter(specialties, languages)
    }

    /**
     * Called on onsite/offsite changes. For "all" it rebuilds the default list only when the input
     * is blank, so a typed query's results stay on screen. For "placeGroup" it reruns the group
     * search, since the distances depend on location. Other types do nothing.
     */
    override fun updateSearchScreen() {
        when (searchType) {
            "all" -> if (searchInputText.isBlank()) setDefaultList()
            "placeGroup" -> getPlaceGroup(searchInputText)
        }
    }

    /**
     * Builds the list shown before any query, which differs by search type. It goes to
     * setInitialScreen, not showResults, so it bypasses the lastSearchQuery check and the
     * no-results message.
     */
    override fun setDefaultList() {
        val searchViewResults = ArrayList<SearchListViewItem>()

        when (searchType) {
            "all" -> {
                // Onsite shortcuts only count when the user is at a mapped site.
                val locationServiceOnsite = locationRepository.isUserAtMappedSite()
                val shortcuts = appConfigRepository.config.searchShortcuts
                // The shortcuts block shows when there are onsite shortcuts and the user is
                // onsite, or when there are offsite shortcuts wherever the user is. The whole
                // shortcuts object is added as one list item after its header.
                if ((locationServiceOnsite && shortcuts.onsite.isNotEmpty()) || shortcuts.offsite.isNotEmpty()) {
                    searchViewResults.add(AdapterHeader(sectionResourceStringId = R.string.common_places))
                    searchViewResults.add(shortcuts)
                }
                val favoritePlaces = databaseRepository.getFavoritePlaces()
                val favoritePhysicians = databaseRepository.getFavoritePhysicians()
                // Favorite physicians come before favorite places under a single favorites header.
                // With neither, a start-search prompt replaces the section.
                if (favoritePhysicians.isEmpty() && favoritePlaces.isEmpty()) {
                    searchViewResults.add(SearchResultMessage(R.string.start_your_search_above, R.drawable.ic_start_search))
                } else {
                    searchViewResults.add(AdapterHeader(sectionResourceStringId = R.string.my_favorites))
                    searchViewResults.addAll(favoritePhysicians)
                    // Distances are recomputed on every call because the user's location may have
                    // changed since the last one.
                    favoritePlaces.forEach { setDisplayDistance(it) }
                    searchViewResults.addAll(favoritePlaces)
                }
            }
            "places" -> {
                val favoritePlaces = databaseRepository.getFavoritePlaces()
                if (favoritePlaces.isNotEmpty()) {
                    searchViewResults.add(AdapterHeader(sectionResourceStringId = R.string.my_places))
                    favoritePlaces.forEach { setDisplayDistance(it) }
                    searchViewResults.addAll(favoritePlaces)
                } else {
                    searchViewResults.add(SearchResultMessage(R.string.start_your_search_above, R.drawable.ic_start_search))
                }
            }
            "physicians" -> {
                val favoritePhysicians = databaseRepository.getFavoritePhysicians()
                if (favoritePhysicians.isNotEmpty()) {
                    searchViewResults.add(AdapterHeader(sectionResourceStringId = R.string.my_doctors))
                    searchViewResults.addAll(favoritePhysicians)
                }

                // Physician search runs only online. When offline, the prompt under any favorite
                // doctors becomes a try-again message.
                if (NetworkService.isOnline()) {
                    searchViewResults.add(SearchResultMessage(R.string.start_your_search_above, R.drawable.ic_start_search))
                } else {
                    searchViewResults.add(SearchResultMessage(R.string.try_again_when_you_have_data, R.drawable.ic_offline_search))
                }
            }
        }

        searchView?.setInitialScreen(searchViewResults)
    }

    /** Searches online when a connection is available, otherwise offline. */
    override fun performSearch(query: String) {
        Timber.d("Performing search with query: $query")
        // A blank query clears lastSearchQuery, so showResults drops any reply still pending for
        // an earlier query, and nothing new is requested.
        if (query.isBlank()) {
            lastSearchQuery = ""
            return
        }
        // A fixed keyword, compared case-insensitively, opens the debug screen instead of
        // searching.
        if (query.equals("goz!0", true)) {
            searchView?.launchDebugScreen()
            return
        }

        // Offline, the local index is queried through offlineSearch. Online, a URL-encoded
        // key=value query is sent.
        if (!NetworkService.isOnline()) {
            offlineSearch(searchType, query)
        } else if (NetworkService.isOnline()) {
            // Example: type "all" and query "x ray", with a valid core location and no IPS on a
            // mapped site, gives "type=all&query=x+ray&lat=..&lng=..&mapSite=<siteId>".
            val fullQuery = buildOnlineQuery(query, searchType)
            // Stored before the request so that the queryIdentifier returned with the reply can be
            // matched against it in showResults.
            lastSearchQuery = fullQuery

            val startTime = System.currentTimeMillis()
            searchRepository.query(fullQuery, object : SearchDataSource.OnlineSearchCallback {
                override fun onResponse(results: SearchResponse?, queryIdentifier: String) {
                    // Elapsed time from just before the request until the callback, reported with
                    // the tracking event.
                    val queryTime = System.currentTimeMillis() - startTime
                    val searchViewResults = ArrayList<SearchListViewItem>()
                    Timber.d("online: $fullQuery returned ${searchViewResults.size} results in $queryTime ms")

                    val searchData = hashMapOf<String, Any>(
                        "userQuery" to query,
                        "fullQuery" to fullQuery,
                        "queryTime" to queryTime,
                        "searchType" to "online"
                    )
                    searchView?.trackSearchEvent(searchData)

                    // A null response is treated as a failed request, and an error message row is
                    // shown in place of results.
                    if (results == null) {
                        setSearchErrorMessage(searchViewResults)
                    }
                    else {
                        for (group in results.groups) {
                            Timber.d("online: $lastSearchQuery returned ${group.name} : ${group.result.size}")
                            // Only "all" shows a header per group and caps each place or physician
                            // group at three rows plus a see-more row. Single-type searches list
                            // every result without headers.
                            when (searchType) {
                                "all" -> {
                                    searchViewResults.add(AdapterHeader(sectionTitle = group.name))
                                    getSearchResultData(group, searchViewResults, true)
                                }
                                else -> {
                                    getSearchResultData(group, searchViewResults, false)
                                }
                            }
                        }
                    }

                    // Passes the identifier the repository gave with this reply, so a reply to a
                    // superseded query is filtered out.
                    showResults(queryIdentifier, searchViewResults)
                }
            })
        }
    }

    /**
     * Runs a filtered physician search. When offline it does nothing, not even update
     * lastSearchQuery, so the screen stays as it was.
     */
    override fun performPhysicianSearch(query: String, selectedSpecialty: String, selectedLocation: String,
                                        selectedLanguage: String, selectedDistance: String) {
        if (NetworkService.isOnline()) {
            val fullQuery = buildPhysicianQuery(query, selectedSpecialty, selectedLocation, selectedLanguage, selectedDistance)
            lastSearchQuery = fullQuery

            val startTime = System.currentTimeMillis()
            searchRepository.query(fullQuery, object : SearchDataSource.OnlineSearchCallback {
                override fun onResponse(results: SearchResponse?, queryIdentifier: String) {
                    val queryTime = System.currentTimeMillis() - startTime
                    val searchViewResults = ArrayList<SearchListViewItem>()
                    Timber.d("online: $fullQuery returned ${searchViewResults.size} results in $queryTime ms")

                    val searchData = hashMapOf<String, Any>(
                        "userQuery" to query,
                        "fullQuery" to fullQuery,
                        "queryTime" to queryTime,
                        "searchType" to "online"
                    )
                    searchView?.trackSearchEvent(searchData)

                    if (results == null) {
                        setSearchErrorMessage(searchViewResults)
                    } else {
                        for (group in results.groups) {
                            // All groups are listed one after another, with no headers and no
                            // see-more rows.
                            getSearchResultData(group, searchViewResults, false)
                        }
                    }

                    showResults(queryIdentifier, searchViewResults)
                }
            })
        }
    }

    /** Map site queries run offline. */
    override fun getMapSites(query: String) {
        // Site groups come from the app config. Their item ids decide which search hits are shown,
        // and in what order.
        val sites = appConfigRepository.config.siteList
        // A blank query lists every mapped site from appConfigRepository.mapSiteList, grouped by
        // the configured groups, without a repository round trip.
        if (query.isBlank()) {
            lastSearchQuery = ""
            Timber.d("Query is blank")
            val searchViewResults = setMapSiteResults(sites, appConfigRepository.mapSiteList)
            if (lastSearchQuery.isBlank()) {
                // Shown directly on the calling thread. This skips the main-looper post and the
                // no-results message that showResults would add.
                searchView?.showResults(searchViewResults)
            }
        } else {
            // Example: query "north" gives "type=mapSite,search=north,key=,site=-1", because key
            // and site keep their defaults.
            val offlineQuery = buildOfflineQuery("mapSite", query)
            lastSearchQuery = offlineQuery

            val startTime = System.currentTimeMillis()
            searchRepository.queryOffline(offlineQuery,
                object : SearchDataSource.OfflineSearchCallback {
                    override fun onResponse(searchResults: List<SearchItem>, queryIdentifier: String) {
                        val queryTime = System.currentTimeMillis() - startTime
                        Timber.d("offline: $offlineQuery returned ${searchResults.size} results in $queryTime ms")

                        val searchData = hashMapOf<String, Any>(
                            "userQuery" to query,
                            "fullQuery" to offlineQuery,
                            "queryTime" to queryTime,
                            "searchType" to "offline"
                        )
                        searchView?.trackSearchEvent(searchData)

                        // Hits are regrouped by the configured site groups, so a hit whose id is
                        // in no group is not shown.
                        val searchViewResults = setMapSiteResults(sites, searchResults)
                        showResults(queryIdentifier, searchViewResults)
                    }
                })
        }
    }

    /** Place groups are searched offline; a blank query matches everything. */
    override fun getPlaceGroup(query: String) {
        // The selected group id is sent as the key, and "*" stands in for a blank query so that
        // every entry of the group matches.
        offlineSearch("placeGroup", if (query.isBlank()) "*" else query, key = selectedGroupId)
    }

    override fun setSearchType(type: String) {
        searchType = type
    }

    override fun setSearchInputText(query: String) {
        searchInputText = query
    }

    override fun setSelectedGroupId(groupId: String) {
        selectedGroupId = groupId
    }

    /**
     * Delivered on the main thread whenever the onsite/offsite state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOffsiteOnsiteEvent(offsiteOnsiteEvent: OffsiteOnsiteEvent) {
        updateSearchScreen()
    }

    /**
     * Builds sectioned site results. For each configured group, in config order, it collects the
     * hits whose id matches one of the group's item ids, in the group's item order. It then emits
     * the group label as a header followed by those sites. Groups with no hits get no header, and
     * an empty hit list gives an empty result.
     */
    private fun setMapSiteResults(sites: List<SiteGroup> ,searchResults: List<SearchItem>) : ArrayList<SearchListViewItem> {
        val searchViewResults = ArrayList<SearchListViewItem>()
        if (searchResults.isNotEmpty()) {
            // LinkedHashMap keeps the groups in config order. If two groups share a label, the
            // later group's sites replace the earlier ones but keep the first position.
            val sitesMap = LinkedHashMap<String, MutableList<Site>>()
            for (group in sites) {
                val results = ArrayList<Site>()
                for (siteId in group.items) {
                    // Group item ids are strings compared as integers. singleOrNull gives null
                    // when no hit, or more than one hit, has that id, and such ids add nothing.
                    val site = searchResults.singleOrNull { it.id == siteId.toInt() }
                    if (site != null) {
                        // Casts the hit to Site so its display distance can be set before it is
                        // added.
                        site as Site
                        setDisplayDistance(site)
                        results.add(site)
                    }
                }
                if (results.isNotEmpty()) {
                    sitesMap[group.label] = results
                }
            }

            for ((section, list) in sitesMap) {
                searchViewResults.add(AdapterHeader(sectionTitle = section))
                searchViewResults.addAll(list)
            }
        }
        return searchViewResults
    }

    /**
     * Starts from the online physicians query, then appends the distance, the filters and the
     * location parameters in that order.
     */
    private fun buildPhysicianQuery(query: String, currentSpecialty: String, currentLocationInput: String, currentLanguage: String,
                                    currentDistance: String): String {
        var fullQuery = buildOnlineQuery(query, "physicians")

        // Add filters
        val filters = JSONObject()
        // Specialty and language go into one JSON object, which is URL-encoded as a single filters
        // parameter. Blank values are left out, and when both are blank no filters parameter is
        // added.
        if (currentSpecialty.isNotBlank()) {
            filters.put("specialties", currentSpecialty)
        }
        if (currentLanguage.isNotBlank()) {
            filters.put("languages", currentLanguage)
        }
        // The distance value is appended as given, without URL encoding.
        if (currentDistance.isNotBlank()) {
            fullQuery += "&distanceRestriction=$currentDistance"
        }
        if (filters.length() != 0) {
            fullQuery += "&filters=${URLEncoder.encode(filters.toString(), "UTF-8")}"
        }

        // Location
        if (currentLocationInput.isNotBlank() && searchView != null) {
            // When the location field equals the view's your-location label, the user's
            // coordinates are appended. Otherwise the typed text is sent, encoded, as the zip
            // value.
            val yourLocationText = searchView!!.fetchYourLocationText()
            fullQuery += if (currentLocationInput == yourLocationText) {
                val loc = locationRepository.userLocation
                "&lat=${loc.coreLatitude}&lng=${loc.coreLongitude}"
            } else {
                "&zip=${URLEncoder.encode(currentLocationInput, "UTF-8")}"
            }
        }

        return fullQuery
    }

    /**
     * Builds the online query in a fixed order: the type; the encoded query when it is not blank;
     * core coordinates when they are valid; then either the full indoor position when IPS is
     * valid, or just the site id when the user is on a site.
     */
    private fun buildOnlineQuery(query: String, searchType: String): String {
        var fullQuery = "type=$searchType"

        if (query.isNotBlank()) {
            fullQuery += "&query=${URLEncoder.encode(query, "UTF-8")}"
        }
        val loc = locationRepository.userLocation
        if (loc.validCore) {
            fullQuery += "&lat=${loc.coreLatitude}&lng=${loc.coreLongitude}"
        }
        // Example: valid IPS at site 4, building 2, floor 1 adds
        // "&mapSite=4&mapBuilding=2&mapFloor=1&x=..&y=..". Without IPS but on site 4, only
        // "&mapSite=4" is added. Off site, nothing is added.
        if (loc.validIPS) {
            fullQuery += "&mapSite=${loc.siteId}&mapBuilding=${loc.buildingId}&mapFloor=${loc.floorId}&x=${loc.x}&y=${loc.y}"
        }
        else if (!loc.isOffSite()) {
            fullQuery += "&mapSite=${loc.siteId}"
        }

        return fullQuery
    }

    /**
     * Queries the local index with the current site id, or -1 when there is no current site. The
     * callback tracks the search, sorts and groups the hits by search type, then hands them to
     * showResults.
     */
    private fun offlineSearch(searchType: String, query: String, key: String = "") {
        val siteId = locationRepository.currentSite?.id ?: -1
        val fullQuery = buildOfflineQuery(searchType, query, key, siteId)
        lastSearchQuery = fullQuery

        val startTime = System.currentTimeMillis()
        searchRepository.queryOffline(fullQuery, object : SearchDataSource.OfflineSearchCallback {
            override fun onResponse(searchResults: List<SearchItem>, queryIdentifier: String) {
                val queryTime = System.currentTimeMillis() - startTime
                Timber.d("offline: $fullQuery returned ${searchResults.size} results in $queryTime ms")

                val searchData = hashMapOf<String, Any>(
                    "userQuery" to query,
                    "fullQuery" to fullQuery,
                    "queryTime" to queryTime,
                    "searchType" to "offline"
                )

                // Track the search
                searchView?.trackSearchEvent(searchData)

                // Declared var because the "all" branch replaces it with a truncated copy.
                var searchViewResults = ArrayList<SearchListViewItem>()
                if (searchResults.isNotEmpty()) {

                    // Initialize buckets for distance sort
                    val bucketsMap = LinkedHashMap<Double, MutableList<SearchListViewItem>>()
                    // Buckets are rebuilt on each callback. With an empty interval list the map
                    // has no keys, and onsite distance sorting then adds no places.
                    val distances = appConfigRepository.config.search.distanceSortIntervals
                    for (i in distances.indices) {
                        val mile = distances[i]
                        // Intervals are in miles and distances in feet, so keys are in feet.
                        bucketsMap[mile * 5280] = ArrayList()
                        // After the last configured interval an extra bucket keyed a mile above it
                        // is added; it is the catch-all. For example, intervals 0.25, 0.5, 1.0 give
                        // keys 1320, 2640, 5280 and 10560.
                        if (i == distances.size - 1) {
                            bucketsMap[(mile + 1) * 5280] = ArrayList()
                        }
                    }

                    val sortType = appConfigRepository.config.search.placeSort
                    when (searchType) {
                        "places" -> sortOfflinePlaceResults(sortType, searchResults, bucketsMap, searchViewResults)
                        "all" -> {
                            sortOfflinePlaceResults(sortType, searchResults, bucketsMap, searchViewResults)
                            if (searchViewResults.size > 3) {
                                // subList returns a view of the list, so it is copied into a new
                                // ArrayList before the see-more row is appended.
                                searchViewResults = ArrayList(searchViewResults.subList(0, 3))
                                searchViewResults.add(SeeMoreItem(searchItemType = "places"))
                            }
                            // Add label to places result
                            searchViewResults.add(0, AdapterHeader(sectionResourceStringId = R.string.places))
                            searchViewResults.add(0, SearchResultMessage(R.string.try_again_when_you_have_data, R.drawable.ic_offline_search))
                            searchViewResults.add(0, AdapterHeader(sectionResourceStringId = R.string.physicians))
                        }
                        "placeGroup" -> {
                            // Collects the SitePoi hits that belong in a closest group for the
                            // user's position. It stays empty when the user is not on a mapped
                            // site.
                            val closestPlaces = ArrayList<SitePoi>()
                            val userLoc = locationRepository.userLocation
                            if (userLoc.onMappedSite()) {
                                // With IPS, a hit qualifies when its map location matches the user
                                // on the levels its closest value names. Its routed distances are
                                // then computed in addToClosestPlacesList.
                                if (userLoc.validIPS) {
                                    for (place in searchResults) {
                                        if (place !is SitePoi) {
                                            continue
                                        }
                                        if (place.closest == null || place.category == null || place.mapLocation == null) {
                                            continue
                                        }
                                        val mapLoc = place.mapLocation!!
                                        // Example: closest "building", with the hit at site 4,
                                        // building 2 and the user at site 4, building 2 on any
                                        // floor, qualifies. An unrecognised closest value never
                                        // qualifies.
                                        val closest = when (place.closest) {
                                            "floor" -> (mapLoc.mapSiteId == userLoc.siteId
                                                    && mapLoc.mapBuildingId == userLoc.buildingId
                                                    && mapLoc.mapFloorId == userLoc.floorId)
                                            "site" -> mapLoc.mapSiteId == userLoc.siteId
                                            "building" -> mapLoc.mapSiteId == userLoc.siteId && mapLoc.mapBuildingId == userLoc.buildingId
                                            else -> false
                                        }
                                        if (closest) {
                                            addToClosestPlacesList(userLoc, place.mapLocation!!, place, closestPlaces)
                                        }
                                    }
                                }
                                else {
                                    // Without IPS no route is computed. Any qualifying hit on the
                                    // user's site is kept, and it shows "--" unless it already has
                                    // a display distance.
                                    for (place in searchResults) {
                                        if (place !is SitePoi) {
                                            continue
                                        }
                                        if (place.closest == null || place.category == null || place.mapLocation == null) {
                                            continue
                                        }
                                        val mapLoc = place.mapLocation!!
                                        if (mapLoc.mapSiteId == userLoc.siteId) {
                                            if (place.displayDistance.isBlank()) {
                                                place.displayDistance = "--"
                                            }
                                            closestPlaces.add(place)
                                        }
                                    }
                                }
                            }

                            // Add favorite places if any
                            val favorites = databaseRepository.getFavoritePlaces()
                            if (favorites.isNotEmpty()) {
                                val matches = ArrayList<Place>()
                                for (place in searchResults) {
                                    // The favorite object from the database is added, not the hit
                                    // itself.
                                    val match = favorites.firstOrNull { it.id == place.id }
                                    if (match != null) {
                                        setDisplayDistance(match)
                                        matches.add(match)
                                    }
                                }
                                if (matches.isNotEmpty()) {
                                    matches.sortBy { it.name }
                                    searchViewResults.add(AdapterHeader(sectionResourceStringId = R.string.my_favorites))
                                    searchViewResults.addAll(matches)
                                }
                            }

                            // Hits are listed in index order, and a site header is added each time
                            // siteId changes from the previous hit. Hits of one site that are not
                            // next to each other therefore get a repeated header.
                            var curSiteId = (searchResults[0] as Place).siteId
                            setPlaceGroupHeader(curSiteId, searchViewResults)
                            for (place in searchResults) {
                                place as Place
                                // Once a closest group exists, non-SitePoi hits and SitePoi hits
                                // with a closest value are left out of the flat list. Only SitePoi
                                // hits without a closest value remain.
                                if (closestPlaces.isNotEmpty() && (place !is SitePoi || place.closest != null)) {
                                    continue
                                }
                                setDisplayDistance(place)
                                if (place.siteId == curSiteId) {
                                    searchViewResults.add(place)
                                }
                                else {
                                    curSiteId = place.siteId
                                    setPlaceGroupHeader(curSiteId, searchViewResults)
                                    searchViewResults.add(place)
                                }
                            }

                            if (closestPlaces.isNotEmpty()) {
                                // Sorted by routed distance, with null (not found) distances last.
                                // The group is added as one row after the flat list.
                                closestPlaces.sortWith(compareBy(nullsLast(naturalOrder<Double>())) { it.closestDistance })
                                searchViewResults.add(PlaceGroup(closestPlaces))
                            }
                        }
                    }
                }

                showResults(queryIdentifier, searchViewResults)
            }
        })
    }

    private fun addDistanceBucketsToSearchList(bucketsMap: LinkedHashMap<Double, MutableList<SearchListViewItem>>,
                                               searchViewResults: MutableList<SearchListViewItem>) {
        for (bucket in bucketsMap.values) {
            searchViewResults.addAll(bucket)
            bucket.clear()
        }
    }

    /**
     * Appends only Place hits to searchViewResults, in the configured order. Other hit types are
     * ignored in every mode.
     */
    private fun sortOfflinePlaceResults(sortType: PlaceSortEnum, searchResults: List<SearchItem>,
                                        bucketsMap: LinkedHashMap<Double, MutableList<SearchListViewItem>>,
                                        searchViewResults: MutableList<SearchListViewItem>) {
        if (sortType == PlaceSortEnum.DISTANCE) {
            // On a mapped site, places are spread into the caller's distance buckets. The buckets
            // are then concatenated in key order, nearest interval first, so unknown distances end
            // up in the last bucket.
            if (locationRepository.isUserAtMappedSite()) {
                for (searchItem in searchResults) {
                    if (searchItem is Place) { // sort places into buckets (plus those with distance == -1)
                        val distance = getDistanceToPlace(searchItem)
                        addResultToDistanceBucket(bucketsMap, distance, searchItem)
                    }
                    else if (searchItem is Physician) {

                    }
                }
                // then add all the buckets to the results in order
                for (bucket in bucketsMap.values) {
                    searchViewResults.addAll(bucket)
                }
            }
            else { // off site place sort
                // Off site, places with a distance of 0 or more are sorted nearest first. Places
                // with -1 follow them, in hit order.
                val noLocationList = ArrayList<Place>()
                val placeList = ArrayList<Place>()
                for (searchItem in searchResults) {
                    if (searchItem is Place) {
                        val distance = getDistanceToPlace(searchItem)
                        setDisplayDistance(distance, searchItem)
                        searchItem.distance = distance
                        if (distance >= 0) {
                            placeList.add(searchItem)
                        }
                        else {
                            noLocationList.add(searchItem)
                        }
                    }
                }
                // places with a known distance first, nearest first
                placeList.sortBy { it.distance }
                searchViewResults.addAll(placeList)
                searchViewResults.addAll(noLocationList)
            }
        }
        else { // name sort
            // Name sort keeps the index's order and sets no display distance.
            for (searchItem in searchResults) {
                if (searchItem is Place) {
                    searchViewResults.add(searchItem)
                }
            }
        }
    }

    /**
     * A positive id adds a header with the site's name, or nothing if the database has no such
     * site. An id of 0 or less gets the off-site header.
     */
    private fun setPlaceGroupHeader(currentSiteId: Int, searchViewResults: MutableList<SearchListViewItem>) {
        if (currentSiteId > 0) {
            databaseRepository.getSite(currentSiteId)?.let {
                searchViewResults.add(AdapterHeader(sectionTitle = it.name))
            }
        }
        else {
            searchViewResults.add(AdapterHeader(sectionResourceStringId = R.string.off_site))
        }
    }

    private fun showResults(queryIdentifier: String, searchViewResults: MutableList<SearchListViewItem>) {
        // A response is shown only if its identifier still equals the most recent query, so
        // replies to superseded queries are dropped. The view can also refuse results through
        // shouldReturnResults.
        if (lastSearchQuery == queryIdentifier && searchView?.shouldReturnResults == true) {
            // An accepted but empty list gets a no-results message, added to the list passed in
            // before it is posted.
            if (searchViewResults.isEmpty()) {
                searchViewResults.add(SearchResultMessage(R.string.no_matching_search_results, R.drawable.ic_no_search_result))
            }
            // The update is posted to the main looper so that a callback on any thread can reach
            // the UI. The view is read again when the post runs, so a view dropped in the meantime
            // is skipped.
            Handler(Looper.getMainLooper()).post {
                searchView?.showResults(searchViewResults)
            }
        }
    }

    /** Show more button is used on place and physician groups */
    private fun getSearchResultData(group: SearchGroup, searchResults:  MutableList<SearchListViewItem>, showMoreButton: Boolean) {
        // Only place groups need sorting and distance work. Other groups go straight to the list
        // builder.
        if (group.type == "places") {
            val outerStartTime = System.currentTimeMillis()
            val typeSort = appConfigRepository.config.search.placeSort
            if (typeSort == PlaceSortEnum.DISTANCE) {
                if (locationRepository.isUserAtMappedSite()) {
                    // These buckets hold SearchResult rows rather than Place objects, so the
                    // SearchResult overload of addResultToDistanceBucket is used.
                    val bucketsMap = LinkedHashMap<Double, MutableList<SearchResult>>()
                    val distances = appConfigRepository.config.search.distanceSortIntervals
                    // Same bucket layout as in offlineSearch: one key per configured interval plus
                    // a catch-all keyed a mile above the last, all in feet.
                    for (i in distances.indices) {
                        val mile = distances[i]
                        bucketsMap[mile * 5280] = ArrayList()
                        if (i == distances.size - 1) {
                            bucketsMap[(mile + 1) * 5280] = ArrayList()
                        }
                    }

                    for (result in group.result) {
                        // An id of "-1" marks a closest-group row. Any other id is a place id,
                        // parsed as an integer.
                        if (result.id != "-1") {
                            // use the distance from the response, else compute it from the user location
                            val distance = result.distance
                            if (distance != null) {
                                addResultToDistanceBucket(bucketsMap, distance, result)
                            } else {
                                // A row whose place is missing from the database is left out of
                                // the sorted list.
                                val place = databaseRepository.getPlace(result.id.toInt())
                                place?.let {
                                    addResultToDistanceBucket(bucketsMap, getDistanceToPlace(place), result)
                                }
                            }
                            continue
                        }

                        // closest group: smallest category distance, else the nearest of the category places
                        val closestDist = result.categoryDistances?.let {
                            result.categoryDistances!![it.indexOf(it.min())].toDouble()
                        } ?: run {
                            var minDist = -1.0
                            result.categoryPlaces?.let {
                                for (placeId in it) {
                                    val place = databaseRepository.getPlace(placeId.toInt())
                                    place?.let {
                                        val distance = getDistanceToPlace(place)
                                        if (distance > 0 && (minDist < 0 || distance < minDist)) {
                                            minDist = distance
                                        }
                                    }
                                }
                            }
                            minDist
                        }
                        addResultToDistanceBucket(bucketsMap, closestDist, result)
                    }
                    val list = ArrayList<SearchResult>()
                    for (bucket in bucketsMap.values) {
                        list.addAll(bucket)
                    }
                    // Hands the ordered rows to the list builder, which resolves ids to places and
                    // applies the three-row cap.
                    getSearchResultData(group.type, list, showMoreButton, searchResults)
                }
                else { // off site place sort
                    val noLocationList = ArrayList<SearchResult>()
                    val placeList = ArrayList<SearchResult>()
                    for (result in group.result) {
                        // use the distance from the response, else compute it from the user location
                        val knownDistance = result.distance
                        // A response distance of 0 or more is used as it is. Otherwise the
                        // distance is computed from the database place, and the row is dropped if
                        // that place is missing.
                        if (knownDistance != null && knownDistance >= 0) {
                            placeList.add(result)
                            continue
                        }
                        val place = databaseRepository.getPlace(result.id.toInt())
                        place?.let {
                            result.distance = getDistanceToPlace(place)
                            (if (result.distance!! >= 0) placeList else noLocationList).add(result)
                        }
                    }
                    // places with a known distance first, nearest first
                    val finalList = ArrayList<SearchResult>()
                    // Kotlin's sortBy is stable, so rows with equal distances keep their response
                    // order.
                    placeList.sortBy { it.distance }
                    finalList.addAll(placeList)
                    finalList.addAll(noLocationList)
                    getSearchResultData(group.type, finalList, showMoreButton, searchResults)
                }
            }
            else { // name sort
                // handle no location
                for (result in group.result) {
                    // Name sort keeps the response order and only fills in missing distances, so
                    // that display distances can be shown.
                    if (result.id != "-1" && result.distance == null) {
                        val place = databaseRepository.getPlace(result.id.toInt())
                        place?.let {
                            result.distance = getDistanceToPlace(place)
                        }
                    }
                }
                getSearchResultData(group.type, group.result, showMoreButton, searchResults)
            }
            Timber.d("Finished sorting and getting place search results data in ${System.currentTimeMillis() - outerStartTime} ms. Sort type: $typeSort")
        }
        else {
            getSearchResultData(group.type, group.result, showMoreButton, searchResults)
        }
    }

    /**
     * Returns a distance in feet, or -1.0 when it cannot be measured. A SitePoi uses the routing
     * result when IPS is valid; without IPS it uses a straight line to its building's destination
     * coordinates. A Site uses its geofence center, and an ExternalPlace its destination
     * coordinates.
     */
    private fun getDistanceToPlace(place: Place): Double {
        val userLocation = locationRepository.userLocation
        return when (place) {
            is SitePoi -> {
                place.mapLocation?.let {
                    if (userLocation.validIPS) {
                        // Element 0 of the routing result is the distance used here.
                        // addToClosestPlacesList also reads element 1.
                        routingService.getDistanceToPoi(userLocation, it)[0]
                    }
                    else {
                        // without IPS, measure to the building of the map location
                        databaseRepository.getBuildingFromMapLocation(it)?.let {
                            getDistanceFromInFeet(userLocation, it.destinationCoordinates.lat, it.destinationCoordinates.lon)
                        } ?: -1.0
                    }
                } ?: -1.0
            }
            is Site -> {
                getDistanceFromInFeet(userLocation, place.geoFence.center.lat, place.geoFence.center.lon)
            }
            is ExternalPlace -> {
                getDistanceFromInFeet(userLocation, place.destinationCoordinates.lat, place.destinationCoordinates.lon)
            }
            else -> {
                Timber.e("This type of place shouldn't be returned as a search entry. I think...")
                -1.0
            }
        }
    }

    /**
     * distanceFrom is multiplied by 3.28084 feet per meter, so its result is taken as meters; for
     * example, 100 gives 328.084 ft. Without a valid core location the result is -1.0.
     */
    private fun getDistanceFromInFeet(userLocation: Location, lat: Double, lon: Double): Double {
        return if (userLocation.validCore) {
            userLocation.distanceFrom(lat, lon) * 3.28084
        }
        else {
            -1.0
        }
    }

    /** Pass in results and build searchListViewList results */
    private fun getSearchResultData(groupType: String, results:  List<SearchResult>, showMoreButton: Boolean,
                                    searchResults: MutableList<SearchListViewItem>) {
        // Counts the rows added for this group. When a further result follows three counted rows
        // and showMoreButton is set, a see-more row is added instead.
        var requestCount = 0
        loop@ for (result in results) {
            when (groupType) {
                "places" -> {
                    // The cap is checked before each result, so the see-more row appears only when
                    // a fourth result exists, even if that result would later be skipped.
                    if (requestCount == 3 && showMoreButton) {
                        searchResults.add(SeeMoreItem(searchItemType = "places"))
                        break@loop
                    }
                    if (result.id != "-1") { // not closest group to show
                        val place = databaseRepository.getPlace(result.id.toInt())
                        place?.let {
                            setDisplayDistance(result.distance, place)
                            searchResults.add(place)
                            requestCount++
                        }
                    }
                    else {
                        // A closest row with no category places or no closest value, or with an
                        // empty list, ends the whole group, not just this row.
                        if (result.categoryPlaces == null || result.closest == null) break@loop
                        if (result.categoryPlaces!!.isEmpty()) break@loop
                        val closestPlaces = ArrayList<SitePoi>()
                        val userLoc = locationRepository.userLocation
                        if (userLoc.onMappedSite() && userLoc.validIPS) {
                            for (placeId in result.categoryPlaces!!) {
                                // A null lookup passes the nullable cast and is skipped by the
                                // check below.
                                val place = databaseRepository.getPlace(placeId.toInt()) as SitePoi?
                                if (place?.mapLocation != null) {
                                    val mapLoc = place.mapLocation!!
                                    val closest = when (result.closest) {
                                        "floor" -> (mapLoc.mapSiteId == userLoc.siteId
                                                && mapLoc.mapBuildingId == userLoc.buildingId
                                                && mapLoc.mapFloorId == userLoc.floorId)
                                        "site" -> mapLoc.mapSiteId == userLoc.siteId
                                        "building" -> mapLoc.mapSiteId == userLoc.siteId && mapLoc.mapBuildingId == userLoc.buildingId
                                        else -> false
                                    }
                                    if (closest) {
                                        addToClosestPlacesList(userLoc, place.mapLocation!!, place, closestPlaces)
                                    }
                                }
                            }
                        }
                        else {
                            // Off IPS, or off a mapped site, only the first category place is
                            // shown, with "--" if it has no display distance yet.
                            val place = databaseRepository.getPlace(result.categoryPlaces!![0].toInt())
                            if (place is SitePoi) {
                                if (place.displayDistance.isBlank()) {
                                    place.displayDistance = "--"
                                }
                                closestPlaces.add(place)
                            }
                        }

                        if (closestPlaces.isNotEmpty()) {
                            closestPlaces.sortWith(compareBy(nullsLast(naturalOrder<Double>())) { it.closestDistance })
                            searchResults.add(PlaceGroup(closestPlaces))
                            requestCount++
                        }
                    }
                }
                "physicians" -> {
                    // Physicians missing from the database are skipped and not counted. Reaching
                    // the cap returns from the method, and the check runs only when another
                    // physician is found.
                    val physician = databaseRepository.getPhysician(result.id.toInt())
                    physician?.let {
                        if (requestCount == 3 && showMoreButton) {
                            searchResults.add(SeeMoreItem(searchItemType = "physicians"))
                            return
                        }
                        searchResults.add(physician)
                        requestCount++
                    }
                }
            }
        }
    }

    /**
     * Routes from the user to the place. Element 0 becomes the display distance. Element 1 is the
     * distance that orders the closest group; when it is -1.0 it is stored as null, so nullsLast
     * puts the place at the end.
     */
    private fun addToClosestPlacesList(loc: Location, mapLocation: MapLocation, closestPlace: SitePoi, closestPlaces: MutableList<SitePoi>) {
        val result = routingService.getDistanceToPoi(loc, mapLocation)
        val distance = result[1]
        if (distance == -1.0) { // Closest place not found
            closestPlace.closestDistance = null
        }
        else {
            closestPlace.closestDistance = distance
        }
        setDisplayDistance(result[0], closestPlace)
        closestPlaces.add(closestPlace)
    }

    private fun setDisplayDistance(place: Place) {
        setDisplayDistance(getDistanceToPlace(place), place)
    }

    /**
     * Formats feet for display. Below 528 ft it rounds to the nearest 100 ft and shows "<100ft"
     * when that rounds to 0. From 528 ft it shows miles, with one decimal up to 10 and a whole
     * number above. Null or negative gives "--". Examples: 40 gives "<100ft", 260 gives "300 ft",
     * 2640 gives "0.5 mi", 58080 gives "11 mi".
     */
    private fun setDisplayDistance(distance: Double?, place: Place) {
        val dist = distance?.let {
            if (distance >= 0) {
                if (distance < 528) { // ft
                    val dist = (Math.round(distance / 100.0) * 100)
                    if (dist > 0) {
                        "$dist ft"
                    } else {
                        "<100ft"
                    }
                } else { // mile
                    val converted = distance / 5280
                    if (converted > 10) {
                        "${Math.round(converted)} mi"
                    } else {
                        // String.format uses the default locale, so the decimal separator follows
                        // the device settings.
                        val decimalPlace = String.format("%.1f", converted)
                        "$decimalPlace mi"
                    }
                }
            }
            else "--"
        } ?: "--"

        // Only these three place types receive the text. Any other Place keeps its display
        // distance.
        when (place) {
            is Site -> { place.displayDistance = dist }
            is SitePoi -> { place.displayDistance = dist }
            is ExternalPlace -> { place.displayDistance = dist }
        }
    }

    private fun addResultToDistanceBucket(bucketsMap: LinkedHashMap<Double, MutableList<SearchResult>>,
                                          distance: Double, result: SearchResult) {
        for ((index, bucketLimit) in bucketsMap.keys.withIndex()) {
            // Buckets are checked in insertion order, so a distance goes into the first bucket
            // whose limit is at least that distance. The last bucket catches everything else,
            // including the -1 "unknown" value. With limits 1320, 2640, 5280 and 10560 (feet), a
            // distance of 2000 lands in 2640, and 20000 or -1 land in 10560. If the map has no
            // keys, the result is added nowhere.
            if ((distance >= 0 && distance <= bucketLimit) || index == bucketsMap.keys.size - 1) {
                // The distance, including -1, is written back onto the row, so later formatting in
                // the list builder uses it.
                result.distance = distance
                bucketsMap[bucketLimit]!!.add(result) // Add result to the matching bucket
                break
            }
        }
    }

    /**
     * Uses the same first-fit bucket rule as the SearchResult overload, but for Place items, and
     * sets their display distance instead of a stored distance.
     */
    private fun addResultToDistanceBucket(bucketsMap: LinkedHashMap<Double, MutableList<SearchListViewItem>>,
                                          distance: Double, result: Place) {
        for ((index, bucketLimit) in bucketsMap.keys.withIndex()) {
            if ((distance >= 0 && distance <= bucketLimit) || index == bucketsMap.keys.size - 1) {
                setDisplayDistance(distance, result)
                bucketsMap[bucketLimit]!!.add(result) // Add result to the matching bucket
                break
            }
        }
    }

    /**
     * Offline queries are comma-separated key=value pairs with no encoding. Example: type
     * "placeGroup", query "*", key "7" and site 3 give "type=placeGroup,search=*,key=7,site=3".
     */
    private fun buildOfflineQuery(searchType: String, query: String, key: String = "", site: Int = -1): String {
        return "type=${searchType},search=${query},key=${key},site=${site}"
    }

    /**
     * Appends the error message row to the list being built, so showResults shows it instead of
     * the no-results message.
     */
    private fun setSearchErrorMessage(searchViewResults: MutableList<SearchListViewItem>) : Boolean {
        return searchViewResults.add(SearchResultMessage(R.string.search_error_message, R.drawable.ic_no_search_result))
    }
}
