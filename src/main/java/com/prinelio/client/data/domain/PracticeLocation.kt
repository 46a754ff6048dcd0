/*
 * A physician's practice location, parsed from snake_case JSON and passed between Android
 * components as a Parcelable whose parcel code @Parcelize generates. It also serves as the
 * practice row type in the physician practices list.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.prinelio.client.ui.adapter.PhysicianPracticesViewType
import kotlinx.android.parcel.Parcelize

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
@Parcelize
data class PracticeLocation(
    val type: PracticeLocationEnum,
    val name: String,
    val phone: String?,
    @JsonProperty("site_place_id")
    val sitePlaceId: Int?,
    @JsonProperty("is_primary")
    val isPrimaryLocation: Boolean?,
    @JsonProperty("destination_geo")
    val destinationCoordinates: GeoCoordinate,
    @JsonProperty("display_geo")
    val displayCoordinates: GeoCoordinate,
    @JsonProperty("display_address")
    val displayAddress: StreetAddress,
    @JsonProperty("formatted_display_address")
    val formattedAddress: String) : PhysicianPracticesViewType, Parcelable {

    override fun getItemView(): Int {
        return PhysicianPracticesViewType.PRACTICE_VIEW_TYPE
    }
}
