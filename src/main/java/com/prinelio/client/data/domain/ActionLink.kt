/*
 * Describes a link with a required label and an optional short label, icon URL and target URL,
 * read from JSON and passed between Android components.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, and the lint suppression covers the CREATOR check that
 * this would otherwise trigger.
 */
@SuppressLint("ParcelCreator")
@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class ActionLink(val label: String,
        @JsonProperty("short_label") val shortLabel: String?,
        @JsonProperty("icon_image_url") val iconImageUrl: String?,
        val url: String?
) : Parcelable
