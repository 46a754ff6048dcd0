/*
 * Implements the app configuration facade by forwarding each member to the config, manifest or
 * dashboard repository. It adds one method of its own, handleAppUpgrade, which works on shared
 * preferences, the app's files directory and the favorites store. Getters hold no state here, so
 * every read reflects the backing repository at call time. Config-backed members need
 * ConfigRepository.loadData to have run first.
 */
package com.prinelio.client.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.domain.Config
import com.prinelio.client.data.domain.Dashboard
import com.prinelio.client.data.domain.DashboardCard
import com.prinelio.client.data.domain.DashboardCardGroup
import com.prinelio.client.data.domain.Manifest
import com.prinelio.client.data.domain.MapDetail
import com.prinelio.client.data.domain.Site
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
open class AppConfigRepository @Inject constructor(
    private val configRepository: ConfigRepository,
    private val manifestRepository: ManifestRepository,
    private val dashboardRepository: DashboardRepository,
    private val sharedPreferences: SharedPreferences,
    private val context: Context,
    private val databaseRepository: DatabaseRepository
) : AppConfigDataSource {
    override val config: Config
        get() {
            return configRepository.config
        }

    override val drawerMenu: List<ActionLink>
        get() {
            return configRepository.drawerMenu
        }

    override val manifest: Manifest
        get() = manifestRepository.manifest

    override val currentManifestPath: String
        get() = manifestRepository.currentManifestPath

    override val manifestDownloadProgress: Double
        get() = manifestRepository.downloadProgress

    override val mapSiteList: MutableList<Site>
        get() {
            return configRepository.mapSiteList
        }

    override fun getCardGroups(cards: List<DashboardCard>, currentSiteId: Int): List<DashboardCardGroup> {
        return dashboardRepository.getCardGroups(cards, currentSiteId)
    }

    override val mapDetail: MapDetail
        get() {
            return configRepository.mapDetail
        }

    override val dashboard: Dashboard?
        get() {
            return dashboardRepository.dashboard
        }

    override fun dismissCard(id: String) {
        dashboardRepository.dismissCard(id)
    }

    override val manifestVersion: Int
        get() {
            return manifestRepository.version
        }
    override val bearerToken: String
        get() {
            return manifestRepository.bearerToken
        }

    override fun checkForNewManifest(forceCheck: Boolean, reason: String, reasonId: String) {
        manifestRepository.checkForNewManifest(forceCheck, reason, reasonId)
    }

    override fun handleAppUpgrade() {
        // Zero is the default when the key is absent, as on a first launch or after the
        // preferences were cleared, so such a run counts as an upgrade.
        val prevAppMajorVersion = sharedPreferences.getInt("previousAppMajorVersion", 0)
        // Takes the part before the first dot of the version string, so "1.0.2" gives major
        // version 1; minor and patch changes never trigger the wipe below.
        val currAppMajorVersion = "1.0.2".split(".")[0].toInt()
        if(prevAppMajorVersion < currAppMajorVersion) {
            val editor = sharedPreferences.edit()
            // A major-version increase clears every preference, including the stored major
            // version, which is written back at the end.
            editor.clear()
            editor.apply()
            // Deletes the app's filesDir, not the cache directory.
            context.filesDir.deleteRecursively()
            databaseRepository.clearFavorites()
        }
        else {
            val prefs = sharedPreferences.all
            for (entry in prefs.entries) {
                Timber.d("Preferences key: " + entry.key)
                // Otherwise each key containing "accessToken_" is moved to the plain "accessToken"
                // key; with several such keys, the one iterated last wins.
                if(entry.key.contains("accessToken_")) {
                    val token = entry.value as String
                    Timber.d("Old access token found")
                    val editor = sharedPreferences.edit()
                    editor.putString("accessToken", token)
                    editor.remove(entry.key)
                    editor.apply()
                }
            }
        }
        // Runs on both branches, so the next launch with the same major version takes the
        // migration path rather than wiping again.
        val editor = sharedPreferences.edit()
        editor.putInt("previousAppMajorVersion", currAppMajorVersion)
        editor.apply()
    }
}
