/*
 * Holds five URL strings bound by Jackson from snake_case JSON keys.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; the properties are non-nullable Strings, so a missing or null key
 * fails construction rather than yielding null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class About(
        @JsonProperty("content_image_url") val contentImgUrl: String,
        @JsonProperty("eula_url") val eulaUrl: String,
        @JsonProperty("gozio_website_url") val gozioWebsiteUrl: String,
        @JsonProperty("notes_url") val notesUrl: String,
        @JsonProperty("privacy_url") val privacyUrl: String

)
