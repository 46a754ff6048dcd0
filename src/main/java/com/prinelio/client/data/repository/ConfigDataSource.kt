/*
 * Declares the config source: loadData reads from a manifest directory, and the menu, map and site
 * members expose what it loaded.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.domain.Config
import com.prinelio.client.data.domain.MapDetail
import com.prinelio.client.data.domain.Site
import java.io.File

interface ConfigDataSource {
    val drawerMenu: List<ActionLink>
    val mapSiteList: MutableList<Site>
    val mapDetail: MapDetail
    fun loadData(activeManifestDir: File): Boolean

    val config: Config
}
