/*
 * Holds a deserialized food menu reply, its menu groups and a ttl string, skipping unknown JSON
 * fields.
 */
package com.prinelio.client.data.rest.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.prinelio.client.data.domain.MenuGroup

@JsonIgnoreProperties(ignoreUnknown = true)
class FoodMenuResponse(
    val menus: List<MenuGroup>,
    val ttl: String
)
