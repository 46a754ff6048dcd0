package com.prinelio.client.data.repository

import com.fasterxml.jackson.core.type.TypeReference
import com.prinelio.client.data.rest.response.FoodMenuResponse

/**
 * Type token for parsing a cached menu file into FoodMenuResponse.
 */
class FoodMenuTypeReference2 : TypeReference<FoodMenuResponse>()
