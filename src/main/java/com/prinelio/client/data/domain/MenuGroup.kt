/*
 * Groups the menus read from the JSON key menu under one date string; unlike Menu, not Parcelable.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class MenuGroup(
        val date: String,
        @JsonProperty("menu")
        val menus: List<Menu>
)
