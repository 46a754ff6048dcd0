/*
 * Pairs a latitude and longitude with x and y map coordinates.
 */
package com.prinelio.client.data.domain

class OutdoorNavigation(
    val lat: Double,
    val lon: Double,
    val x: Float,
    val y: Float
) {

}
