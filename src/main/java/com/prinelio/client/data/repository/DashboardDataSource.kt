/*
 * Declares the dashboard source: grouping visible cards for a site, building the dashboard, and
 * recording or clearing dismissed card ids.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.Dashboard
import com.prinelio.client.data.domain.DashboardCard
import com.prinelio.client.data.domain.DashboardCardGroup

interface DashboardDataSource {
    fun getCardGroups(cards: List<DashboardCard>, currentSiteId: Int): List<DashboardCardGroup>

    val dashboard: Dashboard?
    fun dismissCard(id: String)
    fun clearDismissedCards()
}
