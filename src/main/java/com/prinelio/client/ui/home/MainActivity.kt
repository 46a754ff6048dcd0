/*
 * Runs the home screen: it sets up the toolbar and navigation drawer, puts a HomeFragment in the
 * container, and hands parking and location-permission decisions to MainPresenter, which answers
 * through the MainContract.View methods. The presenter is injected and attached in onCreate and
 * detached in onDestroy. EventBus registration runs from onResume to onPause, so parking reminder
 * events reach the presenter only while the screen is in the foreground. A drawer item choice is
 * stored when tapped and routed only once the drawer has finished closing.
 */
package com.prinelio.client.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.Button

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.event.ParkingReminderEvent
import com.prinelio.client.ui.adapter.NavigationItemsAdapter
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.parking.ParkingActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Presenter callbacks arrive through MainContract.View, and drawer item taps arrive through
 * NavigationItemsAdapter.NavigationItemsListener.
 */
class MainActivity : BaseActivity(), MainContract.View,
        NavigationItemsAdapter.NavigationItemsListener {

    @Inject
    lateinit var mainPresenter: MainPresenter

    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle
    /**
     * Set when the toggle handles the toolbar drawer button, so that onDrawerOpened can report
     * "click" instead of "swipe"; it is reset on every open and close.
     */
    private var drawerButtonPressed: Boolean = false
    private lateinit var homeFragment: HomeFragment
    /**
     * Drawer link waiting to be routed; onDrawerClosed routes it and clears it, so a drawer closed
     * without a selection routes nothing.
     */
    private var actionLinkSelected: ActionLink? = null

    companion object {
        /**
         * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
         * other code are ignored.
         */
        const val LOCATION_REQUEST_CODE = 2
        @Volatile
        var permissionDialogDismissed = false
    }

    override fun onResume() {
        super.onResume()
        checkLocationAwarenessDialog()
        // Paired with the unregister in onPause; EventBus throws if the same subscriber registers
        // twice without unregistering.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run before mainPresenter is touched, because reading a lateinit property before
        // injection throws.
        GZApplication.appComponent.inject(this)
        // Attach the view before getDrawerMenu, since the presenter delivers the menu through a
        // nullable view and would drop it otherwise.
        mainPresenter.takeView(this)
        setToolbar()
        mainPresenter.getDrawerMenu()

        // The reference is kept so that a later permission grant can refresh this fragment's
        // cards.
        homeFragment = HomeFragment()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.homeFragmentContainer, homeFragment).commit()

        // Without fine location the presenter decides between asking for the permission and
        // showing a reminder; with it, the dialog is marked as handled straight away.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mainPresenter.handleLocationAwarenessDialog()
        } else {
            permissionDialogDismissed = true
        }
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onDestroy() {
        mainPresenter.dropView()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            LOCATION_REQUEST_CODE -> {
                // An empty result array, which happens when the request is interrupted, is treated
                // the same as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("Location permission granted")
                    homeFragment.updateCardDetails()
                    basePresenter.startNativeLocationService()
                    permissionDialogDismissed = true
                } else {
                    Timber.d("Location permission denied")
                    showNoLocationAwarenessDialog(R.string.no_location_awareness_title_question, R.string.no_location_awareness_message, R.string.disable_location_awareness, true)
                }
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toggle returns true only for the drawer (home) button, so other menu items fall
        // through to the superclass.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            drawerButtonPressed = true;
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setDrawerMenu(drawerMenu: MutableList<ActionLink>) {
        // The adapter reports taps back through onNavigationItemSelected.
        navigationMenuItems.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this.applicationContext)
        navigationMenuItems.layoutManager = linearLayoutManager
        navigationMenuItems.adapter = NavigationItemsAdapter(drawerMenu, this)
    }

    /**
     * Closes the drawer and records the tap, but defers routing to onDrawerClosed.
     */
    override fun onNavigationItemSelected(actionLink: ActionLink, position: Int) {
        Timber.d("Closing drawers");
        drawerLayout.closeDrawers();
        drawerLayout.closeDrawer(navigationView)

        // A null URL is sent as an empty string so the analytics map holds only non-null values.
        var params = hashMapOf<String, Any>(
                "itemName" to actionLink.label,
                "itemUrl" to (actionLink.url ?: ""),
                "index" to position
        )
        AnalyticsManager.track(this, "DrawerItem", params)
        actionLinkSelected = actionLink
    }

    override fun showOfflineParkingDialog() {
        val title = getString(R.string.parking_available_onsite)
        val message = getString(R.string.parking_reminder_offsite_message)
        val dialog = showDialog(title, message)
        // The primary button only closes the dialog; no navigation follows.
        dialog.findViewById<Button>(R.id.primaryButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
    }

    override fun navigateToSpotParking() {
        ActionHandler.routeToMapsLocations(this, shouldLaunchParking = true)
    }

    override fun setPermissionDialogDismissed(isDismissed: Boolean) {
        permissionDialogDismissed = isDismissed
    }

    override fun requestLocationPermissions() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_REQUEST_CODE)
    }

    override fun navigateToLevelParking() {
        startActivity(Intent(this, ParkingActivity::class.java))
    }

    /**
     * Delivered on the main thread because the presenter calls view methods that change the UI; it
     * fires only while the activity is registered, between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParkingReminderEvent(parkingReminderEvent: ParkingReminderEvent) {
        mainPresenter.checkParkingStatus()
    }

    private fun setToolbar() {
        toolBarLogoImageView.visibility = View.VISIBLE
        toolbar.title = ""
        setSupportActionBar(toolbar)
        // Must be assigned before any menu item is handled, because onOptionsItemSelected reads
        // this lateinit toggle.
        actionBarDrawerToggle = object : ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                invalidateOptionsMenu()
                drawerButtonPressed = false
                // Routing waits until the drawer is fully closed; clearing the link afterwards
                // stops a later close from routing it again.
                actionLinkSelected?.let {
                    ActionHandler.route(drawerView.context, it)
                    actionLinkSelected = null
                }
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                invalidateOptionsMenu()
                // For example, tapping the drawer button sets the flag, so the next open is logged
                // with method "click"; an open by swipe leaves it false and is logged as "swipe".
                val options = hashMapOf<String, Any>(
                        "method" to if (drawerButtonPressed) "click" else "swipe"
                )
                AnalyticsManager.track(drawerView.context, "DrawerOpen", options)
                drawerButtonPressed = false
            }
        }

        actionBarDrawerToggle.isDrawerIndicatorEnabled = true
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        // Aligns the indicator icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState()

        val actionBar = supportActionBar
        // supportActionBar is nullable, so the home button is enabled only when an action bar
        // exists.
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }
}
