/*
 * Three searchability modes, each read from and written as a lowercase JSON string.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class SearchableEnum {
    @JsonProperty("always")
    ALWAYS,
    @JsonProperty("never")
    NEVER,
    @JsonProperty("onsite")
    ONSITE
}
