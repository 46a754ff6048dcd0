/*
 * Keeps a menu's display window as raw from and to strings, unparsed; read from JSON and carried
 * as a Parcelable.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
class MenuDisplaySchedule(
        val from: String,
        val to: String
) : Parcelable
