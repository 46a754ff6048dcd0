/*
 * Declares what the maps and locations screen needs: a presenter with the base view contract, and
 * a view that builds its pager from the mapped-site flag and the current site.
 */
package com.prinelio.client.ui.map

import com.prinelio.client.data.domain.Site
import com.prinelio.client.ui.base.BaseContract

class MapsLocationsContract {

    interface Presenter : BaseContract<View>

    interface View {

        fun setViewPager(isUserAtMappedSite: Boolean, site: Site?)
    }
}
