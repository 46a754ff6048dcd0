/*
 * Holds one navigation instruction read from JSON, with an optional image, message and redirect
 * place or map location, and is Parcelable so it can be passed between Android components.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * Unknown JSON keys are skipped, and Parcelize generates the parcel code, so the missing-creator
 * lint warning is silenced.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
@Parcelize
data class NavigationInstruction(
    @JsonProperty("accept_only")
    val acceptOnly: Boolean,
    @JsonProperty("image_url")
    val imageUrl: String?,
    val message: String?,
    @JsonProperty("redirect_place_id")
    val redirectPlaceId: Int?,
    @JsonProperty("redirect_map_location")
    val redirectMapLocation: MapLocation?
): Parcelable{

}
