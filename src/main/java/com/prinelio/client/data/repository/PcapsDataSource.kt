package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.Pcap

import java.io.IOException

import kotlinx.coroutines.experimental.Deferred

interface PcapsDataSource {

    /**
     * Get the PCAPs for the site using the specified map siteId. If forceRefresh is true then we will go to the network
     * for the pcaps.
     */
    fun getPcapsForSite(mapSiteId: Int, forceRefresh: Boolean) : Deferred<List<Pcap>>

    /**
     * Synchronous and returns a plain list, unlike getPcapsForSite, which returns a Deferred.
     */
    fun getDownloadedPcaps(mapSiteId: Int) : List<Pcap>

    /**
     * Download the given [pcap].
     */
    @Throws(IOException::class)
    fun downloadPcap(pcap: Pcap) : Boolean

    /**
     * The path depends on both the site id and the current manifest path.
     */
    fun getPcapFilePath(siteId: Int, currentManifestPath: String) : String

    fun updatePcapState(pcap: Pcap)

    fun clearDownloads()
}
