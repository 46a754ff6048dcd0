/*
 * Reads physicians.json from the given manifest directory with Jackson and indexes each physician
 * by id. It also sets each display name to last name then first name, and keeps the data with
 * physicians sorted by that name. getPhysician works before loading and returns null, but the list
 * getters read a lateinit property and throw until loadData has run.
 */
package com.prinelio.client.data.repository

import android.content.Context
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.domain.PhysicianLanguage
import com.prinelio.client.data.domain.Physicians
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A pass through pattern that loads data
 * and returns the [Physicians] and other physician specific data from it
 */
@Singleton
class PhysiciansRepository @Inject constructor(var context: Context) : PhysiciansDataSource {

    /**
     * Holds the same Physician objects as physicianMap, so the name set in loadData shows in both.
     */
    private lateinit var physicians: Physicians

    private val physicianMap = HashMap<Int, Physician>()

    override fun loadData(activeManifestDir: File): Boolean {

        // Cleared first so a reload from another manifest does not keep ids missing from the new
        // file.
        physicianMap.clear()

        val start = System.currentTimeMillis()
        Timber.d("Loading physicians from json file physicians.json")

        val physicianFile = File(activeManifestDir, "physicians.json")
        val reader = BufferedInputStream(FileInputStream(physicianFile))
        val physicians = jacksonObjectMapper().readValue(reader, Physicians::class.java)

        val end = System.currentTimeMillis()
        Timber.d("physicians loaded in ${end - start} ms")

        physicians.physicians.forEach {

            physicianMap[it.id] = it
            // Example: lastName "Smith", firstName "Ann" gives "Smith Ann", which sortedBy then
            // orders on.
            it.name = "${it.lastName} ${it.firstName}"
        }

        this.physicians = Physicians(
                physicians.groups,
                physicians.languages,
                physicians.specialties,
                physicians.physicians.sortedBy { it.name })

        // Always true; a missing or unreadable file throws instead of returning false.
        return true
    }

    override fun getPhysician(id: Int): Physician? {

        return physicianMap[id]
    }

    override fun getAllPhysicians(): List<Physician> {

        return physicians.physicians
    }

    override fun getSpecialties(): List<String> {

        return physicians.specialties
    }

    override fun getLanguages(): List<PhysicianLanguage> {

        return physicians.languages
    }
}
