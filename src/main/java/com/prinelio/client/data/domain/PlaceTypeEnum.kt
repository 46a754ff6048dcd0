/*
 * Place kinds keyed by the JSON type strings that Place uses to pick a subclass, so a parsed place
 * keeps its exact kind.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class PlaceTypeEnum {
        @JsonProperty("site")
        SITE,
        @JsonProperty("building")
        BUILDING,
        @JsonProperty("onsite")
        ONSITE,
        @JsonProperty("onsite-unmapped")
        ONSITE_UNMAPPED,
        @JsonProperty("landmark")
        LANDMARK,
        @JsonProperty("external")
        EXTERNAL
}
