package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.Manifest

/**
 * newLanguage defaults to false, so callers of checkForNewManifest may omit it.
 */
interface ManifestDataSource {

    /**
     * Get the data in the manifest.
     */
    val manifest: Manifest

    /**
     * Load the contents of the manifest.
     */
    fun loadData(): Boolean

    /**
     * Check for a newer manifest, optionally forcing the check.
     */
    fun checkForNewManifest(forceCheck: Boolean, reason: String, reasonId: String, newLanguage: Boolean = false)

    /**
     * Check if the manifest has completed downloading and extracting. If so, set the manifest
     */
    fun checkForManifestRestart(): Boolean

    fun checkManifestLanguage()

    /**
     * Two token forms are exposed here, and saveToken takes a single String.
     */
    val accessToken: String

    val bearerToken: String

    fun saveToken(token: String)

    val currentManifestPath: String

    val downloadProgress: Double

    val version: Int
}
