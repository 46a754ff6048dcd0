package com.prinelio.client.data.ips

/**
 * timestamp is wall-clock millis; macAddress holds six bytes in its low 48 bits.
 */
class BleScanResult(var timestamp: Long,
                    var macAddress: Long,
                    var rssi: Int,
                    var frequency: Short,
                    var batteryVoltage: Short)
