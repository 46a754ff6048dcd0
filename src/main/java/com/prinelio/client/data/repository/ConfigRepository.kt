/*
 * Loads config.json from the active manifest directory with Jackson, then builds the map site list
 * by looking up each listed site id in the database and widening that site's search tags. The
 * other members read from the parsed config, so loadData must run before any of them.
 */
package com.prinelio.client.data.repository

import android.content.Context
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.domain.Config
import com.prinelio.client.data.domain.MapDetail
import com.prinelio.client.data.domain.Site
import java.io.BufferedInputStream
import java.io.File
import java.util.ArrayList
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
open class ConfigRepository @Inject constructor(
    val context: Context,
    private val databaseRepository: DatabaseRepository
) : ConfigDataSource {
    /**
     * Both lateinit fields throw UninitializedPropertyAccessException if read before loadData
     * assigns them.
     */
    override lateinit var mapSiteList: MutableList<Site>
    override lateinit var config: Config

    override fun loadData(activeManifestDir: File): Boolean {
        val configFile = File(activeManifestDir, "config.json")
        val inputStream = BufferedInputStream(configFile.inputStream())
        config = jacksonObjectMapper().readValue(inputStream, Config::class.java)
        mapSiteList = mutableListOf()
        for(item in config.siteList) {
            for (siteId in item.items) {
                // Ids that do not parse as integers throw; ids with no stored site are skipped.
                val site = databaseRepository.getSite(siteId.toInt())
                if(site != null){
                    var tags = ArrayList<String>()
                    tags.addAll(site.tags)
                    site.correlationTags?.let { tags.addAll(it) }
                    tags.add(site.displayAddress.streetNumber + " " + site.displayAddress.streetName)
                    tags.add(site.displayAddress.city + " " + site.displayAddress.state)
                    // Name words of three or more characters are added, so "Oak Hall, East-Wing"
                    // adds Oak, Hall, East and Wing; the empty piece between comma and space is
                    // dropped.
                    tags.addAll(site.name.split(" ", ",", "-").filter { it.length > 2 })
                    site.tags = tags
                    mapSiteList.add(site)
                }
            }
        }


        return true
    }

    override val drawerMenu: List<ActionLink>
        get() {
           return config.drawerMenu
        }

    override val mapDetail: MapDetail
        get() = config.map
}
