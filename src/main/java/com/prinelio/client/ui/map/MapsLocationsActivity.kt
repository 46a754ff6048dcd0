/*
 * Hosts the map and locations tabs. onCreate inflates the layout, injects the presenter, shows the
 * tab bar and raises the parking banner, then hands itself to the presenter, which calls back into
 * setViewPager. That callback puts the indoor map first, with the site id as an argument, when the
 * user is at a mapped site, or else the outdoor map, and always adds the locations list second.
 * Parking banner events arrive only between onResume and onPause, and the presenter releases the
 * view in onDestroy.
 */
package com.prinelio.client.ui.map

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.ImageView

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.event.ParkingBannerEvent
import com.prinelio.client.ui.adapter.PagerAdapter
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.widget.SwipelessViewPager

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MapsLocationsActivity : BaseActivity(), MapsLocationsContract.View {

    /**
     * Bundle kept from onCreate; it is null on a fresh launch.
     */
    var savedInstanceState: Bundle? = null

    @Inject
    lateinit var mapsLocationsPresenter: MapsLocationsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        setContentView(R.layout.activity_maps_locations)
        // Injection must run before takeView below, because the presenter is lateinit and would
        // throw if read first.
        GZApplication.appComponent.inject(this)
        setToolbar(findViewById(R.id.toolbar), findViewById<ImageView>(R.id.toolBarLogoImageView))
        findViewById<TabLayout>(R.id.tabBar).visibility = View.VISIBLE
        ViewCompat.setElevation(findViewById(R.id.parkingBanner),
                resources.getDimension(R.dimen.search_destination_banner_elevation))
        // Called last, because the presenter calls setViewPager right away and that needs the
        // layout set above.
        mapsLocationsPresenter.takeView(this)
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so banner events only arrive while the
        // activity is in the foreground.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onDestroy() {
        mapsLocationsPresenter.dropView()
        super.onDestroy()
    }

    override fun setViewPager(isUserAtMappedSite: Boolean, site: Site?) {
        val adapter = PagerAdapter(supportFragmentManager)
        if (isUserAtMappedSite) {
            val fragment = IndoorMapFragment()
            // The launching intent's extras become the fragment arguments, with the site id added
            // under "placeId" (into a new bundle when the intent carries none).
            val extras = this@MapsLocationsActivity.intent.extras ?: Bundle()
            // A non-null site is required whenever the user is at a mapped site; a null site
            // throws NullPointerException here.
            extras.putInt("placeId", site!!.id)
            fragment.arguments = extras
            adapter.addFragment(fragment, getString(R.string.maps))
        } else {
            val fragment = OutdoorMapFragment()
            adapter.addFragment(fragment, getString(R.string.maps))
        }
        adapter.addFragment(LocationsFragment(), getString(R.string.locations))
        findViewById<SwipelessViewPager>(R.id.viewPager).adapter = adapter
        // Links the tab bar to the pager, giving one tab per page added above.
        findViewById<TabLayout>(R.id.tabBar).setupWithViewPager(findViewById<SwipelessViewPager>(R.id.viewPager))
    }

    @Subscribe
    fun onParkingBannerEvent(parkingBannerEvent: ParkingBannerEvent) {
        // Hands the event and the pager to the banner handler inherited from BaseActivity.
        handleParkingBannerEvent(parkingBannerEvent, findViewById<SwipelessViewPager>(R.id.viewPager))
    }
}
