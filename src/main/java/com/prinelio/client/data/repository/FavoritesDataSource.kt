/*
 * Declares the favorite operations for places and physicians, matching the Favorites section of
 * DatabaseDataSource member for member.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.domain.Place

interface FavoritesDataSource {
    fun syncFavorite(place: Place, shouldAdd: Boolean)
    fun syncFavorite(physician: Physician, shouldAdd: Boolean)
    fun isFavorite(place: Place): Boolean
    fun isFavorite(physician: Physician): Boolean
    fun getFavoritePlaces(): List<Place>
    fun getFavoritePhysicians(): List<Physician>
    fun migrateDeprecatedFavorites()
    fun clearFavorites()
}
