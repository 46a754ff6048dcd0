/*
 * A lat and lon pair that Jackson reads from JSON. @Parcelize also makes it a Parcelable, so it
 * can be passed between Android components.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
@Parcelize
data class GeoCoordinate(
    val lat: Double,
    val lon: Double
) : Parcelable
