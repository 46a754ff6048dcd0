/*
 * Contract for a searchable list of Pcap entries. The presenter loads, refreshes, clears, filters
 * and acts on items, and its loading and action calls are suspending, so they must run inside a
 * coroutine.
 */
package com.prinelio.client.ui.debug

import com.prinelio.client.data.domain.Pcap
import com.prinelio.client.ui.base.BaseContract

interface PcapListContract {

    interface View {
        fun toggleSearchClearButton(isVisible: Boolean)
        fun showProgressDialog()

        fun setPcaps(pcaps: List<Pcap>)
        fun updatePcap(pcap: Pcap)
    }

    interface Presenter : BaseContract<View> {
        suspend fun fetchPcaps(mapSiteId: Int, forceRefresh: Boolean)
        suspend fun clearDownloads(siteId: Int)

        suspend fun actionButtonClicked(pcap: Pcap)

        fun filterPcaps(query: String)
    }
}
