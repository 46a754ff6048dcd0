/*
 * Fetches a site's pcap list from the API on a background coroutine, downloads single pcap files
 * to filesDir/data/pcaps/<site>/<id>.pcap, and keeps a record of the downloaded pcaps as one JSON
 * list in SharedPreferences under "downloadedPcaps". Every method that reads or changes that
 * record loads the whole list, changes it in memory and writes it all back through storePcaps.
 * Stored states mark which download is ACTIVE, and getPcapFilePath uses the ACTIVE one for a site,
 * otherwise falling back to the pcap bundled with the current manifest.
 */
package com.prinelio.client.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.prinelio.client.data.domain.Pcap
import com.prinelio.client.data.domain.PcapState
import com.prinelio.client.data.rest.ApiService
import com.prinelio.client.data.service.NetworkService
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import timber.log.Timber
import java.io.File
import java.io.IOException
import javax.inject.Inject

/**
 * Repository to capsule all interaction with jason pcaps as they relate to retrieval from the api
 * store of the downloaded pcap list
 */
class PcapsRepository @Inject constructor(
        private val apiService: ApiService,
        private val networkService: NetworkService,
        private val appContext: Context,
        private val sharedPreferences: SharedPreferences)
    : BaseRepository(), PcapsDataSource {

    /**
     * Sent with every site request, except a forced refresh, which sends no-cache for that request
     * alone.
     */
    private var cacheControl = "max-age=86400"
    /**
     * Relative to appContext.filesDir; downloadPcap and getPcapFilePath build the same
     * <site>/<id>.pcap path under it, and clearDownloads deletes the whole tree.
     */
    private val pcapsFileDirectory = "data/pcaps"

    /**
     * Never throws to the awaiting caller: any exception, or a response with a null body, yields
     * an empty list.
     */
    override fun getPcapsForSite(mapSiteId: Int,
                                 forceRefresh: Boolean): Deferred<List<Pcap>> = async {

        var results: List<Pcap> = emptyList()

        try {
            val url = "https://api.example/api/v1/pathcaptures/Childrens/" +
                    "${mapSiteId}"

            // A local copy, so a forced refresh sends no-cache only for this request and leaves
            // the field unchanged for later calls.
            var cacheControl = this@PcapsRepository.cacheControl
            if (forceRefresh) {
                cacheControl = "no-cache"
            }

            val call = apiService.getPcapsForSite(url, cacheControl)

            // execute() is a blocking call, so it runs on the coroutine's background thread rather
            // than the caller's.
            call.execute().let {

                if (it.body() != null) {
                    results = it.body()!!
                }
            }

        } catch (e: Exception) {
            networkService.checkConnectivity(0L)
            Timber.e(e)
        }

        return@async results
    }

    /**
     * Blocking, and IOException from the request can reach the caller. An existing file returns
     * true with no network call. Any code other than 200 returns false and writes nothing.
     */
    @Throws(IOException::class)
    override fun downloadPcap(pcap: Pcap): Boolean {

        var status = true
        val siteDir = File(appContext.filesDir, "$pcapsFileDirectory/${pcap.site}")
        val pcapFile = File(siteDir, "${pcap.id}.pcap")

        if (!pcapFile.exists()) {
            val url = "https://api.example/api/v1/pathcaptures/" + pcap.id.toString() + "/data"
            val body = apiService.downloadPcap(url).execute()
            var success: Boolean = false

            if (body.code() == 200) {
                siteDir.mkdirs()
                success = writeResponseBodyToDisk(body.body()!!, pcapFile)
            }

            if (success) {
                // A pcap already in the list is not added again and keeps its stored state, but
                // the list is still written back.
                val downloads = getDownloadedPcaps()
                val isDup = downloads.any { it.id == pcap.id }

                if (!isDup) {
                    // Sets the state on the caller's own Pcap object as well as on the stored
                    // record.
                    pcap.state = PcapState.DOWNLOADED
                    downloads.add(pcap)
                } else {
                    Timber.e("Found duplicate pcap with id: ${pcap.id}. Not good.")
                }

                storePcaps(downloads)
            }

            status = success
        }

        return status
    }

    /**
     * Removes the files and the stored list together, so no record points at a deleted file.
     */
    override fun clearDownloads() {

        File(appContext.filesDir, pcapsFileDirectory).deleteRecursively()
        sharedPreferences.edit {
            remove("downloadedPcaps")
        }
    }

    /**
     * Returns an empty list when nothing has been stored yet.
     */
    override fun getDownloadedPcaps(mapSiteId: Int): List<Pcap> {

        val downloads = getDownloadedPcaps()
        return downloads.filter { it.site == mapSiteId }
    }

    /**
     * Only one pcap is demoted, and across all sites: with [A ACTIVE site 1, B DOWNLOADED site 2],
     * activating B makes A DOWNLOADED and B ACTIVE. If no stored entry has pcap.id, nothing is
     * saved, so the demotion is lost too.
     */
    override fun updatePcapState(pcap: Pcap) {

        val downloads = getDownloadedPcaps()

        if (pcap.state == PcapState.ACTIVE) {
            val i = downloads.indexOfFirst { it.state == PcapState.ACTIVE }
            if (i >= 0) {
                downloads[i].state = PcapState.DOWNLOADED
            }
        }

        for (p in downloads) {
            if (p.id == pcap.id) {
                p.state = pcap.state
                storePcaps(downloads)
            }
        }
    }

    /**
     * Example: manifest path "/m" and site 5 give "/m/pcaps/5.pcap" unless site 5 has an ACTIVE
     * download whose file exists.
     */
    override fun getPcapFilePath(siteId: Int, currentManifestPath: String): String {

        var pcapPath = "$currentManifestPath/pcaps/$siteId.pcap"
        val downloads = getDownloadedPcaps()

        if (downloads.isNotEmpty()) {
            val activePcap = downloads.firstOrNull {
                it.site == siteId && it.state == PcapState.ACTIVE
            }
            if (activePcap != null) {
                val pcapFile = File(appContext.filesDir, "$pcapsFileDirectory/" +
                        "${activePcap.site}/${activePcap.id}.pcap")
                // A record marked ACTIVE whose file is gone falls back to the manifest path
                // instead of returning a missing file.
                if (pcapFile.exists()){
                    pcapPath = pcapFile.path
                }
            }
        }

        return pcapPath
    }

    /**
     * all pcaps we have downloaded from server. These could be for any site / manifest
     */
    private fun getDownloadedPcaps(): MutableList<Pcap> {

        // With no stored JSON the result is an empty list. Jackson's readValue throws if the
        // stored JSON cannot be parsed.
        var downloads: MutableList<Pcap> = mutableListOf()
        val downloadsJson = sharedPreferences.getString("downloadedPcaps", null)

        if (downloadsJson != null) {
            // Each call returns a new list, so changes are kept only after storePcaps writes it
            // back.
            downloads = jacksonObjectMapper().readValue(downloadsJson)
        }

        return downloads
    }

    private fun storePcaps(downloadedPcaps: List<Pcap>) {

        // Overwrites the whole stored list each time.
        val jsonPcaps = jacksonObjectMapper().writeValueAsString(downloadedPcaps)

        sharedPreferences.edit {
            putString("downloadedPcaps", jsonPcaps)
        }
    }
}
