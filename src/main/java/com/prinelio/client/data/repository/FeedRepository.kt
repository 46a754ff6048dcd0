/*
 * Fetches place wait times and each place's food menu for today, and caches menus on disk.
 * getTodaysFoodMenu runs in a coroutine and asks shouldFetchUpdatedMenu, through
 * getMenusExpiration, whether the place's expiry time from SharedPreferences "menusTtl" has
 * passed. If it has not, the menu is parsed from filesDir/data/foodMenu/<placeId>.json. Otherwise
 * the menu is downloaded, written to that file, parsed again, and a new expiry is recorded. The
 * expiry is saved only after the file is written.
 */
package com.prinelio.client.data.repository

import android.content.Context
import android.content.SharedPreferences

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.prinelio.client.data.domain.MenuGroup
import com.prinelio.client.data.domain.WaitTime
import com.prinelio.client.data.rest.ApiService
import com.prinelio.client.data.rest.response.FoodMenuResponse
import com.prinelio.client.data.service.NetworkService
import com.prinelio.client.util.DateUtil

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.HashMap

import javax.inject.Inject

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async

import timber.log.Timber

class FeedRepository @Inject constructor(private val apiService: ApiService,
                                         private val sharedPreferences: SharedPreferences,
                                         private val appContext: Context,
                                         private val networkService: NetworkService)
    : BaseRepository(), FeedDataSource {

    private val menuDirectory = "data/foodMenu"
    /**
     * Returns null when the call throws or the body has no places; errors are logged, not
     * rethrown.
     */
    override fun getWaitTimes(waitTimeFeedUrl: String): MutableList<WaitTime>? {
        var waitTimes: MutableList<WaitTime>? = null
        try {
            waitTimes = apiService.getWaitTimeFeed(waitTimeFeedUrl).execute().body()?.places?.toMutableList()
        } catch (error: Exception) {
            Timber.e(error)
        }
        return waitTimes
    }

    /**
     * Determine if the last set of menus is still fresh. If they are fresh, load that data from storage
     * to not waste the call. If the last menus are not fresh, fetch the menu for this place.
     */
    override fun getTodaysFoodMenu(placeId: Int, feedUrl: String): Deferred<MenuGroup?> = async {
        // This cached branch is outside the try, so a failure reading or parsing the file surfaces
        // when the Deferred is awaited, not as null.
        if (!shouldFetchUpdatedMenu(placeId)) {
            val menuFile = File(appContext.filesDir, "$menuDirectory/$placeId.json")
            val menuJson = loadJsonFromInputStream(FileInputStream(menuFile))!!
            val foodMenuResponse = jacksonObjectMapper().readValue<FoodMenuResponse>(menuJson, FoodMenuTypeReference())
            // Yields the first menu DateUtil treats as today's, or null when none match.
            foodMenuResponse.menus.find {
                return@find DateUtil.isTodaysMenu(it.date)
            }
        } else try {
            val response = apiService.getFoodMenu(feedUrl).execute()
            if (response.code() == 200) {
                // Creates data/foodMenu on the first download so the file below can be written.
                val foodMenuFileDir = File(appContext.filesDir, menuDirectory)
                foodMenuFileDir.mkdirs()
                val foodMenuFile = File(foodMenuFileDir, "$placeId.json")
                writeResponseBodyToDisk(response.body()!!, foodMenuFile)
                // Parsing the written file rather than the body means both branches parse the same
                // stored bytes.
                val foodMenuJson = loadJsonFromInputStream(FileInputStream(foodMenuFile))!!
                val foodMenuResponse = jacksonObjectMapper().readValue<FoodMenuResponse>(foodMenuJson, FoodMenuTypeReference())
                val menusExpiration = getMenusExpiration()
                // ttl is in seconds: ttl 3600 gives now + 3,600,000 ms. The whole map is written
                // back, so other places' expiries are kept.
                menusExpiration.put(placeId, System.currentTimeMillis() + foodMenuResponse.ttl.toLong() * 1000)
                val menusExpirationJson = jacksonObjectMapper().writeValueAsString(menusExpiration)
                val editor = sharedPreferences.edit()
                editor.putString("menusTtl", menusExpirationJson)
                editor.apply()
                foodMenuResponse.menus.find {
                    return@find DateUtil.isTodaysMenu(it.date)
                }
            } else null
        } catch (error: Exception) {
            // Any failure in the download path, including disk writes and parsing, checks
            // connectivity and returns null.
            networkService.checkConnectivity(0L)
            Timber.e(error)
            null
        }
    }

    @Throws(IOException::class)
    private fun shouldFetchUpdatedMenu(placeId: Int): Boolean {
        // A place with no stored expiry has never been fetched, so it is fetched.
        val expiration = getMenusExpiration()[placeId]
        return if (expiration != null) {
            DateUtil.isBeforeCurrentTime(expiration)
        } else true
    }

    /**
     * Use the sharedPreferences to load the stored menu expiration times per place.
     */
    @Throws(IOException::class)
    private fun getMenusExpiration(): HashMap<Int, Long> {
        var menusExpiration = HashMap<Int, Long>()
        val mapString = sharedPreferences.getString("menusTtl", "")
        // The "" default means nothing has been stored yet, which leaves the map empty.
        if (!mapString.isBlank()) {
            menusExpiration = jacksonObjectMapper().readValue<HashMap<Int, Long>>(mapString, MenusExpirationTypeReference())
        }
        return menusExpiration
    }

}
