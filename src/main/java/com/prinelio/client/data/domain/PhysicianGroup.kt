/*
 * Pairs a physician group name with a numeric weight; both are required.
 */
package com.prinelio.client.data.domain

data class PhysicianGroup(
    val name: String,
    val weight: Float
)
