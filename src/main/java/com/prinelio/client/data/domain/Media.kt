/*
 * Pairs a required image URL with a nullable video URL, read from snake_case JSON keys, ignoring
 * unknown ones, and carried as a Parcelable.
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
data class Media(
        @JsonProperty("image_url") val imageUrl: String,
        @JsonProperty("video_url") val videoUrl: String?
) : Parcelable
