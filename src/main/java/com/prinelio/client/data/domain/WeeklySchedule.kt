/*
 * Holds a weekly schedule from JSON, parcelable on Android: an optional type and an optional list
 * of lists of daily entries.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import kotlinx.android.parcel.Parcelize

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
@Parcelize
data class WeeklySchedule(
    val type: WeeklyScheduleEnum?,
    val days: List<List<DailyScheduleEntry>>?
): Parcelable
