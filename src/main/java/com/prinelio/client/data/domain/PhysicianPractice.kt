/*
 * Describes a practice by its name and description, plus its list of locations.
 */
package com.prinelio.client.data.domain

data class PhysicianPractice(
    val name: String,
    val description: String,
    val locations: List<PracticeLocation>
)
