/*
 * Four non-null text fields that describe one device entry in BleLists.
 */
package com.prinelio.client.data.domain

class BleDevice(
        val hardware: String,
        val manufacturer: String,
        val model: String,
        val description: String
)
