/*
 * Holds an open and close pair as unparsed strings, bound from JSON and parcelable between Android
 * components.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class DailyScheduleEntry(
        val open: String,
        val close: String
) : Parcelable
