/*
 * Holds a street address that Jackson builds from snake_case JSON keys and that Android can pass
 * between components as a Parcelable.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * Unknown JSON keys are skipped; city and zipcode are declared non-null, while every other part of
 * the address may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
@Parcelize
data class StreetAddress(@JsonProperty("street_number") val streetNumber: String?,
                         @JsonProperty("street_name") val streetName: String?,
                         @JsonProperty("building") val building: String?,
                         @JsonProperty("floor") val floor: String?,
                         @JsonProperty("suite") val suite: String?,
                         @JsonProperty("city") val city: String,
                         @JsonProperty("state") val state: String?,
                         @JsonProperty("zipcode") val zipcode: String):
    Parcelable
