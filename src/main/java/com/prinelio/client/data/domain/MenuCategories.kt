/*
 * Names one menu category and lists its MenuItem entries; read from JSON with unknown keys
 * ignored, and Parcelable.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
class MenuCategories(
        val name: String,
        val items: List<MenuItem>
) : Parcelable
