/*
 * Drives Android's BluetoothLeScanner for the BLE sensor. initializeBle only checks that a
 * Bluetooth adapter exists, while startBle and stopBle do their work in tasks posted to the
 * sensor's handler, so the started flag and the scanner reference change on one thread. Each
 * advertisement's raw record and RSSI go to handleScanData, and the delayed postScanResults task
 * is scheduled when a scan starts and removed when it stops. Subclasses change the scan through
 * scanSettings.
 */
package com.prinelio.client.data.ips

import android.annotation.TargetApi
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import timber.log.Timber

/**
 * Scans with Android's Bluetooth LE scanner (API 21+) on the sensor's own thread and hands each
 * advertisement to handleScanData; results go to the listeners once per scan window.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class BleSensorApi21(name: String, priority: Int) : BleSensor(name, priority) {
    private var scanner: BluetoothLeScanner? = null

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Results with no scan record are dropped.
            result.scanRecord?.bytes?.let { handleScanData(result.rssi, it) }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            // Batched results take the same path as single ones, one at a time.
            results.forEach { onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
        }

        override fun onScanFailed(errorCode: Int) {
            Timber.e("BLE scan failed: $errorCode")
        }
    }

    override fun initializeBle(): Boolean {
        val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // An adapter can exist while Bluetooth is off; startBle finds that out when
        // bluetoothLeScanner is null.
        isInitialized = bluetoothManager?.adapter != null
        return isInitialized
    }

    override fun startBle() {
        handler.post {
            // A second start while scanning does nothing.
            if (isBleStarted) return@post
            val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            val leScanner = bluetoothManager?.adapter?.bluetoothLeScanner
            if (leScanner == null) {
                Timber.d("Bluetooth is off")
                return@post
            }
            try {
                // A null filter list reports every advertisement. If startScan throws for a
                // missing permission, scanner and the flags stay unset and no results task is
                // posted.
                leScanner.startScan(null, scanSettings(), scanCallback)
                scanner = leScanner
                firstBleScan = true
                isBleStarted = true
                handler.postDelayed(postScanResults, BT_SCAN_WINDOW_MS)
            } catch (e: SecurityException) {
                Timber.e(e)
            }
        }
    }

    override fun stopBle() {
        handler.post {
            if (!isBleStarted) return@post
            handler.removeCallbacks(postScanResults)
            try {
                scanner?.stopScan(scanCallback)
            } catch (e: Exception) {
                // The adapter was turned off under the scan.
                Timber.e(e)
            }
            // Cleared even when stopScan threw, so a later startBle starts a fresh scan.
            scanner = null
            isBleStarted = false
        }
    }

    protected open fun scanSettings(): ScanSettings {
        return ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
    }
}
