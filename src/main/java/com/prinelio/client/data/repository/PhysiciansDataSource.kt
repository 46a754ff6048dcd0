package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.domain.PhysicianLanguage
import java.io.File

/**
 * Contract for data sources and repositories that return physician data
 */
interface PhysiciansDataSource {

    /**
     * Must succeed before the getters are used, since they read the loaded data.
     */
    fun loadData(activeManifestDir: File): Boolean

    fun getPhysician(id: Int): Physician?

    fun getAllPhysicians(): List<Physician>

    fun getSpecialties(): List<String>

    fun getLanguages(): List<PhysicianLanguage>
}
