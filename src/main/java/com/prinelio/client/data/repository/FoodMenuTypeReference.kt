package com.prinelio.client.data.repository

import com.fasterxml.jackson.core.type.TypeReference
import com.prinelio.client.data.rest.response.FoodMenuResponse

/**
 * Type token for parsing a menu file, freshly downloaded or cached, into FoodMenuResponse.
 */
class FoodMenuTypeReference : TypeReference<FoodMenuResponse>()
