package com.prinelio.client.data.service

import android.content.Context
import com.prinelio.client.data.event.NetworkEvent
import com.prinelio.client.data.rest.ApiService
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * Decides whether the app is online by pinging the ping host. The result is kept in a class-wide
 * flag read through isOnline() and posted as a NetworkEvent.
 */
@Singleton
class NetworkService @Inject constructor(
    private val context: Context,
    private val apiService: ApiService
) {
    companion object {
        private const val INTERNET_CHECK_PERIOD_MS = 60_000L

        @Volatile private var online = false

        fun isOnline(): Boolean = online
    }

    private var internetCheckTimer: Timer? = null

    /**
     * Pings on a background thread after the given delay in ms.
     */
    fun checkConnectivity(delayMs: Long) {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                ping()
                timer.cancel()
            }
        }, delayMs)
    }

    /**
     * Pings now and then every minute until stopInternetCheckTimer.
     */
    @Synchronized
    fun startInternetCheckTimer() {
        internetCheckTimer?.cancel()
        internetCheckTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() { ping() }
            }, 0L, INTERNET_CHECK_PERIOD_MS)
        }
    }

    @Synchronized
    fun stopInternetCheckTimer() {
        internetCheckTimer?.cancel()
        internetCheckTimer = null
    }

    private fun ping() {
        online = try {
            val response = apiService.testPing().execute()
            response.body()?.close()
            response.isSuccessful
        } catch (e: Exception) {
            Timber.d("Ping failed: ${e.message}")
            false
        }
        Timber.d("Online: $online")
        EventBus.getDefault().post(NetworkEvent(online))
    }
}
