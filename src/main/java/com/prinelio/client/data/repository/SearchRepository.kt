/*
 * Runs offline and online searches on one background thread and hands each result to a caller's
 * callback. Offline queries go through QueryCache, whose create hook calls runQuery to match local
 * places, sites, map sites, physicians or POIs. Online queries go through OnlineQueryCache, whose
 * create hook calls the search API. Each new request clears the volatile searchTaskRunning flag;
 * scans check it to stop early, and the worker drops a cache entry whose run was interrupted.
 * Offline matching scores tags with a bigram Dice coefficient, boosted for shared digits and
 * word-start matches, and keeps bigram arrays in their own cache.
 */
package com.prinelio.client.data.repository

import android.util.LruCache

import com.prinelio.client.data.domain.ExternalPlace
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.SearchItem
import com.prinelio.client.data.domain.SearchableEnum
import com.prinelio.client.data.rest.ApiService
import com.prinelio.client.data.rest.response.SearchResponse
import com.prinelio.client.data.service.NetworkService
import com.prinelio.client.util.SettingsUtil

import java.util.Arrays
import java.util.concurrent.Executors
import java.util.regex.Pattern

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

/**
 * Singleton so that every caller shares one executor, one set of caches and one cancel flag.
 */
@Singleton
class SearchRepository @Inject constructor(
    private val databaseRepository: DatabaseRepository,
    private val appConfigRepository: AppConfigRepository,
    private val apiService: ApiService,
    private val networkService: NetworkService
) : SearchDataSource {

    companion object {
        /**
         * An item's best tag score must be strictly greater than this to count as a match; the
         * word-start boost lifts low scores to 0.68, just above it.
         */
        const val MIN_COEFFICIENT_VALUE = 0.58
    }

    enum class SearchType {
        ALL, PLACE, PHYSICIAN, SITE, GROUP, CATEGORY, MAP_SITE
    }

    enum class SearchSortType {
        RANK, KEY
    }

    /**
     * Parsed from comma-separated name=value pairs; a siteId of -1 means all sites.
     */
    data class SearchQuery(
        val type: SearchType,
        var phrase: String,
        val key: String,
        val siteId: Int,
        val sort: SearchSortType
    )

    /**
     * Cleared on the caller's thread by each new request and set by the worker when a task starts,
     * so a request that arrives mid-scan makes the running scan stop early.
     */
    @Volatile private var searchTaskRunning: Boolean = false
    /**
     * Queries submitted here run one at a time, in submission order.
     */
    private val searchExecutor = Executors.newSingleThreadExecutor()
    private val queryCache = QueryCache(100)
    private val onlineQueryCache = OnlineQueryCache(100)
    /**
     * Sized by entry count, one sorted bigram array per distinct phrase or tag string.
     */
    private val bigramCache = BigramCache(10000)

    // the following patterns are used to boost the dice coefficient for numbers and word starts
    private var numberPattern = Pattern.compile(".*[0-9].*")
    /**
     * Reassigned by computeMatchDice before each scan to match the quoted phrase after a word
     * boundary; diceCoefficientWithWordBoost reads it.
     */
    private var wordPattern = Pattern.compile("\\b", Pattern.CASE_INSENSITIVE)

    override fun queryOffline(query: String, searchCallback: SearchDataSource.OfflineSearchCallback) {
        searchTaskRunning = false
        searchExecutor.execute {
            searchTaskRunning = true
            // On a cache miss, the get runs runQuery here on the worker thread.
            val response = queryCache[query]
            // call the callback
            searchCallback.onResponse(response, query)
            // A false flag here means a newer request arrived during the run, so the result may be
            // partial; the callback still gets it, but the entry is removed so a later lookup
            // recomputes.
            if (!searchTaskRunning) {
                Timber.d("Removing partial search results from cache entry for $query")
                queryCache.remove(query)
            }
            searchTaskRunning = false
        }

    }

    override fun query(query: String, searchCallback: SearchDataSource.OnlineSearchCallback) {
        val manifestVersion = appConfigRepository.manifestVersion
        // The raw query string becomes the URL's query part, so the cache is keyed per manifest
        // version and query.
        val url = "${SettingsUtil.getSearchBaseUrl()}/v2/search/gozio/Childrens/v6/$manifestVersion?$query"
        //call the api
        searchTaskRunning = false
        searchExecutor.execute {
            searchTaskRunning = true
            var response: SearchResponse? = null
            val startTime = System.currentTimeMillis()
            try {
                // On a miss this performs the API call; an exception from it lands in the catch,
                // and the callback then receives null.
                response = onlineQueryCache[url]
            } catch (e: Exception) {
                networkService.checkConnectivity(0L)
                Timber.e(e, "Error running online search")
            }
            val time = System.currentTimeMillis() - startTime
            Timber.d("runQuery for \"$query\" executed in $time ms")
            // call the callback
            searchCallback.onResponse(response, query)
            if (!searchTaskRunning) {
                Timber.d("Removing partial search results from cache entry for $query")
                onlineQueryCache.remove(url)
            }
            searchTaskRunning = false
        }
    }

    override fun clearOnlineCache() {
        onlineQueryCache.evictAll()
    }

    //offline results lookup
    internal fun runQuery(query: String): List<SearchItem> {
        Timber.d("runQuery: $query")
        val searchQuery = getSearchQuery(query)
        val phraseLength = searchQuery.phrase.length

        if (phraseLength == 0) {
            return emptyList()
        }

        // Used for the place, site, map-site and physician scans; group scans always sort by rank,
        // because they use computeMatchDice's default.
        val sortByRank = searchQuery.sort == SearchSortType.RANK

        when (searchQuery.type) {
            // Offline, "all" searches only places, so a place search runs the same scan.
            SearchType.ALL, SearchType.PLACE -> {
                // Always-searchable places, plus the on-site places of the requested site when one
                // is given.
                val searchableList = databaseRepository.getAlwaysSearchablePlaces().toMutableList()
                if (searchQuery.siteId != -1) {
                    searchableList.addAll(databaseRepository.getOnsiteSearchablePlaces(searchQuery.siteId))
                }
                return if (phraseLength == 1) {
                    computeMatchSingleChar(searchQuery.phrase[0], searchableList)
                } else {
                    computeMatchDice(searchQuery.phrase, searchableList, sortByRank)
                }
            }
            SearchType.GROUP -> {
                val groupPlaceList = computePlacesForGroupId(searchQuery.key, searchQuery.siteId)
                return if (phraseLength == 1) {
                    // A lone "*" returns every place in the group, ordered by site then name.
                    if (searchQuery.phrase == "*") {
                        groupPlaceList
                    } else {
                        computeMatchSingleChar(searchQuery.phrase[0] , groupPlaceList)
                    }
                } else {
                    computeMatchDice(searchQuery.phrase, groupPlaceList)
                }

            }
            SearchType.SITE -> {
                return if (phraseLength == 1) {
                    computeMatchSingleChar(searchQuery.phrase[0], databaseRepository.getAllSites())
                } else {
                    computeMatchDice(searchQuery.phrase, databaseRepository.getAllSites(), sortByRank)
                }
            }
            SearchType.MAP_SITE -> {
                return if (phraseLength == 1) {
                    computeMatchSingleChar(searchQuery.phrase[0], appConfigRepository.mapSiteList)
                } else {
                    computeMatchDice(searchQuery.phrase, appConfigRepository.mapSiteList, sortByRank)
                }
            }
            SearchType.PHYSICIAN -> {
                return if (phraseLength == 1) {
                    computeMatchSingleChar(searchQuery.phrase[0], databaseRepository.getAllPhysicians())
                } else {
                    computeMatchDice(searchQuery.phrase, databaseRepository.getAllPhysicians(), sortByRank)
                }
            }
            SearchType.CATEGORY -> {
                val list = mutableListOf<SearchItem>()
                // Category must equal the phrase exactly. POIs with a map location are kept only
                // if it is on the query site, so with siteId -1 located POIs are left out; POIs
                // without a location are always kept.
                databaseRepository.getAllPois().filter { it.category == searchQuery.phrase }.forEach { poi ->
                    if (poi.mapLocation != null) {
                        if (poi.mapLocation?.mapSiteId == searchQuery.siteId) list.add(poi)
                    } else {
                        list.add(poi)
                    }
                }
                return list
            }
            else -> {
                return emptyList()
            }
        }
    }

    /**
     * Example: "type=site,search=main,sort=key" yields SITE, phrase "main", key "", siteId -1,
     * KEY. Unknown names are ignored, unknown types become ALL, and any sort value other than
     * "key" means RANK.
     */
    private fun getSearchQuery(queryString: String): SearchQuery {
        var type = SearchType.ALL
        var sort = SearchSortType.RANK
        val queryAttributes = queryString.split(",").map { attr -> attr.split("=")}
        var searchPhrase = ""
        var key = ""
        var siteId = -1           // all sites if -1

        queryAttributes.forEach {
            when(it[0]) {
                "key" -> key = it[1]
                "site" -> siteId = it[1].toInt()
                "search" -> searchPhrase = it[1]
                "sort" -> sort = if (it[1] == "key") SearchSortType.KEY else SearchSortType.RANK
                "type" -> {
                    type = when (it[1]) {
                        "place" -> SearchType.PLACE
                        "site" -> SearchType.SITE
                        "mapSite" -> SearchType.MAP_SITE
                        "group" -> SearchType.GROUP
                        "placeGroup" -> SearchType.GROUP
                        "category" -> SearchType.CATEGORY
                        "physician" -> SearchType.PHYSICIAN
                        else -> SearchType.ALL
                    }
                }
            }
        }
        return SearchQuery(type, searchPhrase, key, siteId, sort)
    }

    /**
     * The comparison is case-sensitive. Each item is added at most once, on its first tag whose
     * first character matches. The scan returns what it has found so far once the flag is cleared.
     */
    private fun computeMatchSingleChar(char: Char, searchableItemList: List<SearchItem>): List<SearchItem> {
        val searchResultList = mutableListOf<SearchItem>()
        searchableItemList.forEach { searchableItem ->
            for (tag in searchableItem.tags) {
                if (char == tag[0]) {
                    searchResultList.add(searchableItem)
                    break
                }
            }
            if (!searchTaskRunning) {
                return searchResultList
            }
        }
        return searchResultList
    }

    /**
     * This method will return a number between 0 and 1.  If numbers are found in both strings or the tag
     * has a word starting with the phrase, the value could be greater than 1.0
     */
    private fun diceCoefficientWithWordBoost(phrase: String, tag: String): Double {
        // identical Strings get a score of 1
        if (phrase == tag) {
            return 1.0
        }
        // Both arrays are sorted, so a merge walk counts shared bigrams, with duplicates matched
        // pairwise, in linear time.
        val phraseBigrams = bigramCache[phrase]
        val tagBigrams = bigramCache[tag]
        var intersection = 0
        var phraseIndex = 0; var tagIndex = 0
        val numPhraseBigrams = phraseBigrams.size
        val numTagBigrams = tagBigrams.size
        while (phraseIndex < numPhraseBigrams && tagIndex < numTagBigrams) {
            if (phraseBigrams[phraseIndex] == tagBigrams[tagIndex]) {
                // Adds two per shared bigram, because Dice is 2|A∩B| / (|A|+|B|). Example: "night"
                // and "nacht" share only "ht" out of 4+4 bigrams, giving 2/8 = 0.25.
                intersection += 2
                phraseIndex++
                tagIndex++
            } else if (phraseBigrams[phraseIndex] < tagBigrams[tagIndex])
                phraseIndex++
            else    // phraseBigrams[phraseIndex] > tagBigrams[tagIndex])
                tagIndex++
        }

        // Phrases reaching here have at least two characters, so the denominator is at least 1.
        var coefficient = intersection / ((numPhraseBigrams + numTagBigrams).toDouble())
        // Example: "room 12" against "room 112" scores above 0.25, both contain a digit, so it
        // gains 0.20.
        if (coefficient > 0.25 && numberPattern.matcher(phrase).find() && numberPattern.matcher(tag).find()) {
            coefficient += 0.20
        }
        // the goal here is to boost every tag that has a word starting with the phrase
        if (wordPattern.matcher(tag).find()) {
            coefficient = if (coefficient < MIN_COEFFICIENT_VALUE) {
                MIN_COEFFICIENT_VALUE + 0.10
            } else {
                coefficient + 0.20
            }
        }
        return coefficient
    }

    /**
     * Sets each item's rank to its best tag score and returns items above MIN_COEFFICIENT_VALUE.
     * They are sorted by descending rank, then name, unless sort is false.
     */
    private fun computeMatchDice(phrase: String, searchableItemList: List<SearchItem>, sort: Boolean = true): List<SearchItem> {
        val searchResultList = mutableListOf<SearchItem>()
        // Must be rebuilt before scoring, because the word-start boost depends on the current
        // phrase.
        wordPattern = Pattern.compile(String.format("\\b%s", Pattern.quote(phrase)), Pattern.CASE_INSENSITIVE)
        for (searchableItem in searchableItemList) {
            var maxCoefficient = 0.0
            // Rank is stored on the shared item, so it is reset first to stop a score from an
            // earlier search surviving.
            searchableItem.rank = 0.0
            val coefficients = searchableItem.tags.map { tag ->
                diceCoefficientWithWordBoost(phrase, tag)
            }
            // An item with no tags has no maximum and keeps 0.0, so it never matches.
            maxCoefficient = coefficients.max() ?: maxCoefficient

            if (maxCoefficient > MIN_COEFFICIENT_VALUE) {
                searchableItem.rank = maxCoefficient
                searchResultList.add(searchableItem)
            }
            // The item just scored is kept; the remaining items are skipped once a newer request
            // clears the flag.
            if (!searchTaskRunning) {
                break
            }
        }
        return if (sort) {
            searchResultList.sortedWith(compareBy({ -it.rank }, {it.name}))
        } else {
            searchResultList
        }

    }

    /**
     * This method will return a list of places for the given group id.  It will be sorted on site then alpha
     */
    private fun computePlacesForGroupId(groupId: String, siteId: Int?): List<Place> {
        // This takes on-site places of every site, then filters them by site below.
        val searchableList = databaseRepository.getAlwaysSearchablePlaces()
        val onSiteSearchableList = databaseRepository.getOnSiteSearchablePlaces()
        val groupPlaces = mutableListOf<Place>()
        (searchableList + onSiteSearchableList).forEach {
            if (it.groupIds?.contains(groupId) == true) {
                // On-site places need an exact site match, so with siteId -1 they are left out.
                // Other places pass when all sites are requested, when their site matches, or when
                // they are external.
                if (it.searchable == SearchableEnum.ONSITE) {
                    if (siteId == it.siteId) {
                        groupPlaces.add(it)
                    }
                } else {
                    if (siteId == -1 || siteId == it.siteId || it is ExternalPlace) {
                        groupPlaces.add(it)
                    }
                }
            }
        }
        // sort group places on site then alpha
        groupPlaces.sortWith(compareByDescending<Place>{ it.siteId }.thenBy { it.name })
        return groupPlaces
    }

    /**
     * Returns a sorted IntArray of the bigrams in this String
     */
    inner class BigramCache(maxSize: Int): LruCache<String, IntArray>(maxSize) {
        /**
         * A string of length n yields n-1 bigrams. Each packs two UTF-16 chars into one Int, first
         * in the high 16 bits: "ab" gives 97 shl 16 or 98 = 6357090. Sorting enables the merge
         * walk in diceCoefficientWithWordBoost.
         */
        override fun create(s: String): IntArray {
            val bigramIntArray = IntArray(s.length - 1)
            var i = 0
            while (i < s.length - 1) {
                val aChar = s[i++].toInt()
                val bChar = s[i].toInt()
                bigramIntArray[i - 1] = aChar.shl(16).or(bChar)
            }
            Arrays.sort(bigramIntArray)
            return bigramIntArray
        }
    }

    inner class QueryCache(maxSize: Int): LruCache<String, List<SearchItem>>(maxSize) {
        /**
         * Keyed by the raw query string, so equal queries with reordered attributes are cached
         * separately.
         */
        override fun create(query: String): List<SearchItem> {
            return runQuery(query)
        }
    }
    inner class OnlineQueryCache(maxSize: Int): LruCache<String, SearchResponse>(maxSize) {
        override fun create(queryUrl: String): SearchResponse? {
            // Runs the call synchronously on the worker thread. When the body is null, LruCache
            // stores nothing, so the next lookup retries; exceptions propagate to the caller in
            // query.
            return apiService.search(queryUrl).execute().body()
        }
    }

}
