/*
 * Maps the JSON strings always, never and onsite to visibility values.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class VisibleEnum {
    @JsonProperty("always")
    ALWAYS,
    @JsonProperty("never")
    NEVER,
    @JsonProperty("onsite")
    ONSITE,
}
