/*
 * Describes one food menu entry whose description, flags, calories (kept as text) and image URL
 * may each be null; read from JSON, Parcelable, and usable as a food menu view item.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.prinelio.client.ui.adapter.foodmenu.FoodMenuViewItem
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
class MenuItem(
        val name: String,
        val description: String?,
        val flags: List<String>?,
        val calories: String?,
        @JsonProperty("image_url")
        val imageUrl: String?
) : Parcelable, FoodMenuViewItem {

        /**
         * Returns the same constant for every instance, so each MenuItem reports the menu-item
         * view type.
         */
        override fun getFoodMenuViewType(): Int {
                return FoodMenuViewItem.MENU_ITEM_TYPE
        }
}
