/*
 * Holds a deserialized search reply: the result groups plus the JSON "group_order" list of
 * strings, with unknown JSON fields ignored.
 */
package com.prinelio.client.data.rest.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.prinelio.client.data.domain.SearchGroup

@JsonIgnoreProperties(ignoreUnknown = true)
class SearchResponse(
    @JsonProperty("group_order") val groupOrder: List<String>,
    val groups: List<SearchGroup>
)
