/*
 * Declares the facade the app reads configuration through: the manifest and its download state,
 * the parsed config with its drawer menu, map detail and map sites, the dashboard and its card
 * grouping, card dismissal, and the clearing of stored state on an app upgrade.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.domain.Config
import com.prinelio.client.data.domain.Dashboard
import com.prinelio.client.data.domain.DashboardCard
import com.prinelio.client.data.domain.DashboardCardGroup
import com.prinelio.client.data.domain.Manifest
import com.prinelio.client.data.domain.MapDetail
import com.prinelio.client.data.domain.Site

interface AppConfigDataSource {
    val manifestVersion: Int
    fun getCardGroups(cards: List<DashboardCard>, currentSiteId: Int): List<DashboardCardGroup>
    val dashboard: Dashboard?
    val bearerToken: String
    val mapDetail: MapDetail
    val drawerMenu: List<ActionLink>
    val mapSiteList: List<Site>
    val config: Config
    fun dismissCard(id: String)
    fun checkForNewManifest(forceCheck: Boolean, reason: String, reasonId: String)
    val manifest: Manifest
    val currentManifestPath: String
    val manifestDownloadProgress: Double
    fun handleAppUpgrade()
}
