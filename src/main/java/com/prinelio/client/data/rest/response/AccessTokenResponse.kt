package com.prinelio.client.data.rest.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The token issued by m/auth/accesstoken; it is sent back as "Bearer <access_token>".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AccessTokenResponse(
    @JsonProperty("access_token") val accessToken: String
)
