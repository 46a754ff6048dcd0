/*
 * Keeps the user's favorite places and physicians in in-memory lists, loaded from JSON in
 * SharedPreferences at construction and written back as JSON after each sync, read and clear. Adds
 * and removes match by id: an add skips an id already present and re-sorts the list, and a remove
 * drops the first match. Reading a list drops favorites that the places or physicians repository
 * no longer returns, then stores the shorter list. A one-time migration turns a legacy
 * semicolon-separated id string into both lists and deletes the old key.
 */
package com.prinelio.client.data.repository

import android.content.SharedPreferences
import androidx.core.content.edit
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.domain.Place
import javax.inject.Inject
import timber.log.Timber

class FavoritesRepository
@Inject
constructor(private val sharedPreferences: SharedPreferences,
            private val placesRepository: PlacesRepository,
            private val physiciansRepository: PhysiciansRepository) : FavoritesDataSource {

  // Loaded from the "favoritePlaces" key; syncFavorite keeps it sorted by name, and
  // getFavoritePlaces replaces it with a filtered copy.
  private var favoritePlaces: MutableList<Place> = mutableListOf()
  private var favoritePhysicians: MutableList<Physician> = mutableListOf()

  // An absent key leaves the list empty; stored text that Jackson cannot read makes the
  // constructor throw.
  init {
    sharedPreferences.getString("favoritePlaces", null)?.let {
      favoritePlaces = jacksonObjectMapper().readValue(it)
    }
    sharedPreferences.getString("favoritePhysicians", null)?.let {
      favoritePhysicians = jacksonObjectMapper().readValue(it)
    }
  }

  override fun syncFavorite(place: Place,
                            shouldAdd: Boolean) {

    Timber.d("Sync favorite place. id: ${place.id}, shouldAdd: $shouldAdd")

    // Adding place id 7 twice leaves one entry, and removing an id that is not present changes
    // nothing; the list is stored either way.
    if (!shouldAdd) {
      favoritePlaces.firstOrNull { it.id == place.id }?.let { favoritePlaces.remove(it) }
    } else if (favoritePlaces.none { it.id == place.id }) {
      favoritePlaces.add(place)
      favoritePlaces.sortBy { it.name }
    }
    storeFavoritePlaces()
  }

  override fun syncFavorite(physician: Physician,
                            shouldAdd: Boolean) {
    Timber.d("Sync favorite place. id: ${physician.id}, shouldAdd: $shouldAdd")

    if (!shouldAdd) {
      favoritePhysicians.firstOrNull { it.id == physician.id }?.let { favoritePhysicians.remove(it) }
    } else if (favoritePhysicians.none { it.id == physician.id }) {
      favoritePhysicians.add(physician)
      // Sorted by first name, with ties broken by last name.
      favoritePhysicians.sortWith(compareBy<Physician> { it.firstName }
                                      .thenBy { it.lastName })
    }
    storeFavoritePhysicians()
  }

  override fun isFavorite(place: Place): Boolean {
    return favoritePlaces.any { it.id == place.id }
  }

  override fun isFavorite(physician: Physician): Boolean {
    return favoritePhysicians.any { it.id == physician.id }
  }

  override fun getFavoritePlaces(): List<Place> {
    /*
     * Ensure favorites list only returns places that still exist in PlacesRepository.
     */
    favoritePlaces = favoritePlaces.filter { placesRepository.getPlace(it.id) != null }.toMutableList()
    storeFavoritePlaces()
    return favoritePlaces
  }

  override fun getFavoritePhysicians(): List<Physician> {
    /*
     * Ensure favorite physicians list only returns physicians that still exist in
     * PhysiciansRepository.
     */
    favoritePhysicians = favoritePhysicians.filter { physiciansRepository.getPhysician(it.id) != null }.toMutableList()
    storeFavoritePhysicians()
    return favoritePhysicians
  }

  override fun migrateDeprecatedFavorites() {
    // The "" default makes an absent key fail the isNotBlank check, so nothing is migrated.
    sharedPreferences.getString("favPoiIDs", "")?.apply {

      if (isNotBlank()) {
        /** favPoiIDs are stored as [1;2;3;-100;5...]
         * Non-negative IDs are place or physician IDs.
         * Negative IDs are site map IDs; they are flipped to positive to look up the site.
         **/
        val splitIDs = split(";")

        splitIDs.forEach { idString ->
          val id = Integer.parseInt(idString)
          // For "3;-100", 3 is tried as a place and then as a physician, and -100 becomes map id
          // 100 for getSiteFromMapId; ids found nowhere are dropped.
          if (id < 0) {
            placesRepository.getSiteFromMapId(id * -1)?.apply {
              favoritePlaces.add(this)
            }
          } else {
            val place = placesRepository.getPlace(id)
            if (place != null) {
              favoritePlaces.add(place)
            } else {
              physiciansRepository.getPhysician(id)?.let { favoritePhysicians.add(it) }
            }
          }
        }

        /*
            Serialize the new data into its new format
         */
        val favPhysiciansSerialized = jacksonObjectMapper().writeValueAsString(favoritePhysicians)
        val favPlacesSerialized = jacksonObjectMapper().writeValueAsString(favoritePlaces)
        // Both new keys are written and the old key is removed in one edit, so a later call finds
        // no legacy string and does nothing.
        sharedPreferences.edit {
          putString("favoritePhysicians", favPhysiciansSerialized)
          putString("favoritePlaces", favPlacesSerialized)
          remove("favPoiIDs")
        }
      }
    }
  }

  override fun clearFavorites() {
    // The emptied lists are stored too, so the cleared favorites stay gone after a restart.
    favoritePhysicians.clear()
    favoritePlaces.clear()
    storeFavoritePhysicians()
    storeFavoritePlaces()
  }

  // Rewrites the whole list under its key on each call.
  private fun storeFavoritePhysicians() {
    val physiciansJson = jacksonObjectMapper().writeValueAsString(favoritePhysicians)
    Timber.d("favoritePhysicians: $physiciansJson")
    sharedPreferences.edit { putString("favoritePhysicians", physiciansJson) }
  }

  private fun storeFavoritePlaces() {
    val placesJson = jacksonObjectMapper().writeValueAsString(favoritePlaces)
    Timber.d("favoritePlaces: $placesJson")
    sharedPreferences.edit { putString("favoritePlaces", placesJson) }
  }
}
