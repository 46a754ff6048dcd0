/*
 * Hosts an indoor map fragment inside a toolbar screen: the place name from the launching intent
 * becomes the toolbar title, and the intent's extras, with an added flag saying no view pager is
 * used, become the fragment's arguments. While resumed, the activity receives parking banner
 * events from the default EventBus and passes each one, together with the fragment container, to
 * the base class's handler.
 */
package com.prinelio.client.ui.map

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.FrameLayout

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.event.ParkingBannerEvent
import com.prinelio.client.ui.base.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IndoorMapActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_indoor_map)
        GZApplication.appComponent.inject(this)

        // A missing extras bundle or a missing key both give an empty toolbar title.
        val placeName = intent.extras?.getString("placeName") ?: ""

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setToolbar(toolbar, placeName)

        val indoorMapFragment = IndoorMapFragment()
        // This must come before intent.extras is read on the next line, or the flag would not
        // reach the fragment's arguments.
        intent.putExtra("usingViewPager", false)
        indoorMapFragment.arguments = intent.extras

        supportFragmentManager.beginTransaction()
            .replace(R.id.indoorMapFragmentContainer, indoorMapFragment)
            .commit()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps the two calls paired, so banner
        // events reach this activity only between resume and pause.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    @Suppress("unused")
    @Subscribe
    fun onParkingBannerEvent(parkingBannerEvent: ParkingBannerEvent) {
        val container: FrameLayout = findViewById(R.id.indoorMapFragmentContainer)
        handleParkingBannerEvent(parkingBannerEvent, container)
    }
}
