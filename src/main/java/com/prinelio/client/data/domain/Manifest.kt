/*
 * Holds a manifest parsed by Jackson, which ignores unknown keys. An empty-string default is
 * declared only for schema_version, and supported_languages has none.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class Manifest(
    val id: String,
    val lang: String,
    val version: Int,

    val content: Map<String, String>,

    @JsonProperty("schema_version") val schemaVersion: String = "",
    @JsonProperty("supported_languages") val supportedLanguages: List<String>
)
