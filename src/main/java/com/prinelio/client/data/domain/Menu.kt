/*
 * Describes one menu: its name, its categories and a display time window from display_times, read
 * from JSON with unknown keys ignored and carried as a Parcelable.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
class Menu(
        val name: String,
        val categories: List<MenuCategories>,
        @JsonProperty("display_times") val displayTimes: MenuDisplaySchedule
) : Parcelable
