/*
 * Type token for parsing the stored per-place menu expiration map.
 */
package com.prinelio.client.data.repository

import com.fasterxml.jackson.core.type.TypeReference

import java.util.HashMap

class MenusExpirationTypeReference: TypeReference<HashMap<Int, Long>>()
