/*
 * Turns system Bluetooth adapter state broadcasts into EventBus BluetoothEvent posts, but only
 * while LocationRepository reports the user at a mapped site. The repository is injected from the
 * app component when the receiver is constructed, so it is set before onReceive runs.
 */
package com.prinelio.client.data.service

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prinelio.client.GZApplication
import com.prinelio.client.data.event.BluetoothEvent
import com.prinelio.client.data.repository.LocationRepository
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * Listens for changes to the bluetooth adapter state
 */
class BluetoothReceiver : BroadcastReceiver() {
    @Inject lateinit var locationRepository: LocationRepository

    init {
        GZApplication.appComponent.inject(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            // A missing extra falls back to BluetoothAdapter.ERROR, which matches neither branch
            // below, so nothing is posted.
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            Timber.d("Bluetooth state changed to: $state")
            // Transitional states such as turning on or off are ignored. Only settled OFF posts
            // true, and ON posts false.
            when (state) {
                BluetoothAdapter.STATE_OFF -> {
                    if (locationRepository.isUserAtMappedSite()) {
                        EventBus.getDefault().post(BluetoothEvent(true))
                    }
                }
                BluetoothAdapter.STATE_ON -> {
                    if (locationRepository.isUserAtMappedSite()) {
                        EventBus.getDefault().post(BluetoothEvent(false))
                    }
                }
            }
        }
    }
}
