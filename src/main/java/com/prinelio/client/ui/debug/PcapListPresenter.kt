package com.prinelio.client.ui.debug

import com.prinelio.client.data.domain.Pcap
import com.prinelio.client.data.domain.PcapState
import com.prinelio.client.data.repository.PcapsRepository

import javax.inject.Inject

import kotlinx.coroutines.experimental.async

/**
 * Keeps the last fetched, unfiltered list so filterPcaps can search it. The view is null between
 * dropView and takeView, so view calls are skipped then.
 */
class PcapListPresenter @Inject constructor(private val pcapsRepository: PcapsRepository) : PcapListContract.Presenter {
    private var pcapListView: PcapListContract.View? = null
    var currentPcaps = mutableListOf<Pcap>()

    override fun takeView(view: PcapListContract.View) {
        pcapListView = view
    }

    override fun dropView() {
        pcapListView = null
    }

    override suspend fun fetchPcaps(mapSiteId: Int, forceRefresh: Boolean) {
        // First fetch the PCAPs for the site
        var fetchedPcaps = pcapsRepository.getPcapsForSite(mapSiteId, forceRefresh).await()

        // Cleared after the wait so a refetch, even one that overlaps another, replaces the list
        // instead of appending to it.
        currentPcaps.clear()

        // Any PCAPs that were already downloaded for the site
        val downloadedSitePcaps = pcapsRepository.getDownloadedPcaps(mapSiteId)

        if (downloadedSitePcaps.isNotEmpty()) {
            // If we downloaded any PCAPs for the site, remove them from the list of all PCAPs retrieved for the site
            val downloadedIds = downloadedSitePcaps.map { it.id }
            // A fetched entry with the same id as a downloaded one is dropped, so each id appears
            // once and the downloaded copy's state is kept.
            fetchedPcaps = fetchedPcaps.filter { !downloadedIds.contains(it.id) }
            // sortWith is stable, so among entries with equal state and capture date the
            // downloaded ones stay first.
            currentPcaps.addAll(0, downloadedSitePcaps)
        }

        // Add the results to our current PCAPs list
        currentPcaps.addAll(fetchedPcaps)

        // Sort the list by state, then by capture date (newest first)
        currentPcaps.sortWith(compareBy<Pcap> { it.state }.thenByDescending { it.capturedAt })

        // Pass the full list to the view
        pcapListView?.setPcaps(currentPcaps)
    }

    override suspend fun actionButtonClicked(pcap: Pcap) {
        if (pcap.state == PcapState.NOT_DOWNLOADED) {
            pcapListView?.showProgressDialog()

            // Suspends until the download finishes. The state only changes on success, but the
            // view is updated either way.
            val downloadSuccess = async { pcapsRepository.downloadPcap(pcap) }.await()
            if (downloadSuccess) {
                // Update the status of the PCAP
                pcap.state = PcapState.DOWNLOADED
            }

            // Update the UI
            pcapListView?.updatePcap(pcap)
        } else {
            // Any state other than NOT_DOWNLOADED goes to the repository instead of starting a
            // download.
            pcapsRepository.updatePcapState(pcap)
        }
    }

    override suspend fun clearDownloads(siteId: Int) {
        pcapsRepository.clearDownloads()
        // Refetches without forcing a refresh so the list shows the cleared states.
        fetchPcaps(siteId, false)
    }

    /**
     * A blank query restores the full list. Otherwise the match is a case-insensitive substring of
     * notes.
     */
    override fun filterPcaps(query: String) {
        if (query.isBlank()) {
            // Hide the clear search button
            pcapListView?.toggleSearchClearButton(false)
            // Pass the full list (we're not filtering anymore)
            pcapListView?.setPcaps(currentPcaps)
        } else {
            // Make the clear search button visible
            pcapListView?.toggleSearchClearButton(true)
            // Filter our PCAPs to see if any contain the queried value
            val filteredList = currentPcaps.filter { it.notes.contains(query, true) }
            // Pass the filtered list to the view
            pcapListView?.setPcaps(filteredList)
        }
    }
}
