/*
 * Declares the site-list screen's view and presenter, where the presenter gets view attach and
 * detach through BaseContract.
 */
package com.prinelio.client.ui.debug

import com.prinelio.client.data.domain.Site
import com.prinelio.client.ui.base.BaseContract

interface PcapSettingsContract {
    interface View {
        fun showSiteList(sites: List<Site>)
    }

    interface Presenter : BaseContract<PcapSettingsContract.View> {
        fun fetchMappedSites()
    }

}
