/*
 * Subclasses pass raw BLE advertisement records to handleScanData, which parses them into
 * BleScanResult objects and delivers them to registered listeners. Normally each result is
 * buffered in scanResults under its lock, and postScanResults flushes the buffer on the handler
 * thread every BT_SCAN_WINDOW_MS. When BT_LOG_EACH_SCAN is set, each result goes out as soon as it
 * is parsed.
 */
package com.prinelio.client.data.ips

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process

import timber.log.Timber

abstract class BleSensor protected constructor(name: String, priority: Int) : HandlerThread(name, priority) {
    protected lateinit var handler: Handler
    protected var isInitialized: Boolean = false
    protected var isBleStarted: Boolean = false
    protected var context: Context? = null
    protected var listeners = mutableListOf<BleSensorListener>()
    protected val scanResults = mutableListOf<BleScanResult>()
    protected lateinit var postScanResults: Runnable
    protected var firstBleScan: Boolean = false

    interface BleSensorListener {
        fun onBleScanResults(timeStamp: Long, bleScanResults: List<BleScanResult>)
        fun onFirstBleScanResult(timeStamp: Long, macAddress: Long, freq: Int, rssi: Int)
    }

    fun initialize(context: Context): Boolean {
        if (isInitialized)
            return true

        Timber.d("Initializing BleSensor")

        this.context = context
        // This clears listeners, so any added before initialize are dropped.
        listeners.clear()

        return initializeBle()
    }

    fun addListener(listener: BleSensorListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BleSensorListener) {
        listeners.remove(listener)
    }

    protected fun handleScanData(rssi: Int, scanRecord: ByteArray) {
        // Positive RSSI readings are discarded before any parsing.
        if (rssi > 0)
            return

        // Only records whose bytes 3 to 6 hold this fixed pattern are parsed, and all others are
        // ignored.
        if (scanRecord[3] == 0x0d.toByte() &&
            scanRecord[4] == 0xff.toByte() &&
            scanRecord[5] == 0xfa.toByte() &&
            scanRecord[6] == 0x01.toByte()) {

            // Bytes 7 to 12 form the address little-endian, with byte 7 in bits 0-7 and byte 12 in
            // bits 40-47; masking with 0xff stops a negative byte such as 0x9c from sign-extending
            // into higher bits.
            var macAddress: Long = 0L
            for (j in 0..5) {
                macAddress = macAddress or ((scanRecord[7 + j].toLong() and 0xffL) shl (8 * j))
            }

            var freq: Int
            // The low nibble of byte 15 picks the frequency: 0x21 gives 1, so 2426, a nibble of 2
            // gives 2480, and any other value gives 2402.
            when (scanRecord[15].toInt() and 0x0f) {
                1 ->
                    freq = 2426
                2 ->
                    freq = 2480
                else ->
                    freq = 2402
            }

            // Byte 16 is kept signed, so a raw 0xC8 is stored as -56.
            val batteryVoltage = scanRecord[16].toShort()

            val scanResult = BleScanResult(System.currentTimeMillis(), macAddress, rssi, freq.toShort(), batteryVoltage)

            if (firstBleScan) {
                val currentTime = System.currentTimeMillis()
                listeners.forEach {
                    it.onFirstBleScanResult(currentTime, macAddress, freq, rssi)
                }

                firstBleScan = false
            }

            // This replaces the buffer with this one result and delivers it at once.
            if (BT_LOG_EACH_SCAN) {
                scanResults.clear()
                scanResults.add(scanResult)
                val currentTime = System.currentTimeMillis()
                listeners.forEach {
                    it.onBleScanResults(currentTime, scanResults)
                }
            } else {
                synchronized(scanResults) {
                    scanResults.add(scanResult)
                }
            }
        }
    }

    protected abstract fun initializeBle(): Boolean
    abstract fun startBle()
    abstract fun stopBle()

    companion object {
        var BT_LOG_EACH_SCAN = false
        const val BT_SCAN_WINDOW_MS = 1750L

        // API 23 (M) and newer get BleSensorApi23, and older versions get BleSensorApi21.
        fun getSensorManager(): BleSensor {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BleSensorApi23("bleSensor", Process.THREAD_PRIORITY_URGENT_DISPLAY)
            } else {
                BleSensorApi21("bleSensor", Process.THREAD_PRIORITY_URGENT_DISPLAY)
            }
        }
    }

    init {
        // The thread must be started before its looper can back the handler.
        start()
        handler = Handler(looper)
        postScanResults = object : Runnable {
            override fun run() {
                synchronized(scanResults) {
                    // It reschedules itself first, so flushing repeats every window even when
                    // nothing was buffered.
                    handler.postDelayed(this, BT_SCAN_WINDOW_MS)
                    if (scanResults.count() > 0) {
                        val currentTime = System.currentTimeMillis()
                        // Listeners receive the live list, which is cleared right after, so they
                        // must copy anything they keep.
                        listeners.forEach {
                            it.onBleScanResults(currentTime, scanResults)
                        }
                        scanResults.clear()
                    }
                }
            }
        }
    }

}
