/*
 * Declares a single app version check that takes a force flag.
 */
package com.prinelio.client.data.repository

interface VersionFileDataSource {
    fun performAppVersionCheck(forceCheck: Boolean)
}
