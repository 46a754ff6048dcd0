/*
 * Holds physician groups, languages, specialty names and physicians parsed from JSON, ignoring
 * unknown fields.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Physicians(val groups: List<PhysicianGroup>, val languages: List<PhysicianLanguage>, val specialties: List<String>, val physicians: List<Physician>)
