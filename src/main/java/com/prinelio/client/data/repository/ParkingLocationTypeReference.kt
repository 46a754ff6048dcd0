/*
 * Type token for parsing stored parking JSON into ParkingLocation.
 */
package com.prinelio.client.data.repository

import com.fasterxml.jackson.core.type.TypeReference
import com.prinelio.client.data.domain.ParkingLocation

class ParkingLocationTypeReference : TypeReference<ParkingLocation>()
