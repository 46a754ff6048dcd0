/*
 * Adds a fine-location permission check in front of the API 21 initialization and a scan setting
 * that reports every matching advertisement in low-latency, aggressive-match mode.
 */
package com.prinelio.client.data.ips

import android.Manifest
import android.annotation.TargetApi
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat

/**
 * From API 23 a scan needs the location permission, and the scanner reports every advertisement
 * it matches at once.
 */
@TargetApi(Build.VERSION_CODES.M)
class BleSensorApi23(name: String, priority: Int) : BleSensorApi21(name, priority) {

    override fun initializeBle(): Boolean {
        // With no context or no permission the parent's check never runs, so false is returned and
        // isInitialized is left as it was.
        val context = context ?: return false
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        return super.initializeBle()
    }

    override fun scanSettings(): ScanSettings {
        // Aggressive matching reports a device after fewer and weaker sightings, at the cost of
        // more false matches.
        return ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .build()
    }
}
