/*
 * Decides what the home screen should show and reports the result to whichever view is attached,
 * using app config, location, parking, database and SharedPreferences sources. The view is held
 * between takeView and dropView, and every callback goes through a null-safe call, so work done
 * while detached has no visible effect. checkParkingStatus picks a parking flow from the current
 * site's parking type. handleLocationAwarenessDialog either asks for location permission or shows
 * a reminder, based on a stored timestamp.
 */
package com.prinelio.client.ui.home

import android.content.SharedPreferences

import com.prinelio.client.data.domain.ParkingTypeEnum
import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.data.repository.ParkingRepository
import com.prinelio.client.util.DateUtil

import javax.inject.Inject

import timber.log.Timber

class MainPresenter @Inject constructor(private val appConfigRepository: AppConfigRepository,
                                        private val locationRepository: LocationRepository,
                                        private val sharedPreferences: SharedPreferences,
                                        private val parkingRepository: ParkingRepository,
                                        private val databaseRepository: DatabaseRepository):
        MainContract.Presenter {

    /**
     * Null before takeView and after dropView; nothing is queued for a view that attaches later.
     */
    var mainView: MainContract.View? = null

    override fun takeView(view: MainContract.View) {
        mainView = view
    }

    override fun dropView() {
        mainView = null
    }

    override fun getDrawerMenu()  {
        // Copied into a mutable list because the view contract takes a MutableList.
        val drawerMenu = appConfigRepository.drawerMenu.toMutableList()
        mainView?.setDrawerMenu(drawerMenu)
    }

    /**
     * Off-site users get the offline dialog. SPOT and BOTH open the maps view. LEVEL offers a
     * return to a saved spot if one resolves to a POI with a media item, otherwise it opens the
     * level parking screen. An unknown type or a null site only logs.
     */
    override fun checkParkingStatus() {
        if (locationRepository.isUserAtMappedSite()) {
            val currentSite = locationRepository.currentSite
            val parkingType = currentSite?.parkingType
            when (parkingType) {
                ParkingTypeEnum.SPOT, ParkingTypeEnum.BOTH -> {
                    mainView?.navigateToSpotParking()
                }
                ParkingTypeEnum.LEVEL -> {
                    val parkingLocation = parkingRepository.getParkingLocation()
                    parkingLocation?.let {
                        val parkingPoi = databaseRepository.getParkingPoi(it)
                        parkingPoi?.takeIf { it.media.isNotEmpty() }?.let {
                            // The dialog shows the POI's first media item.
                            mainView?.showReturnToParkingDialog(it.id, it.name, it.media[0])
                            // Returns from checkParkingStatus itself, so navigateToLevelParking is
                            // skipped after the dialog is shown.
                            return
                        }
                    }
                    // Reached when no parking location is saved, the POI does not resolve, or the
                    // POI has no media.
                    mainView?.navigateToLevelParking()
                }
                else -> {
                    Timber.d("No parking on this site, parking reminder button shouldn't be visible.")
                }
            }
        } else {
            mainView?.showOfflineParkingDialog()
        }
    }

    override fun handleLocationAwarenessDialog() {
        // A missing key reads as 0, which means no check time has been stored.
        var lastLocationPermCheckTime = sharedPreferences.getLong("lastLocationPermCheck", 0)
        // With no stored time, the permission is requested; with a stored time, the reminder
        // interval is consulted instead.
        if (lastLocationPermCheckTime > 0) {
            var displayLocationAwarenessDialogAtInterval = appConfigRepository.config.locationDisabledReminderInterval
            // The dialog appears only when DateUtil.greaterThanLocationPermCheckFrequency returns
            // true for the stored time and the configured interval.
            if (DateUtil.greaterThanLocationPermCheckFrequency(lastLocationPermCheckTime,
                            displayLocationAwarenessDialogAtInterval)) {
                // A zero reminder interval makes the dialog non-dismissible
                var isDialogDismissible = displayLocationAwarenessDialogAtInterval != 0L
                mainView?.showLocationAwarenessDialog(isDialogDismissible)
            }
            // Runs whether or not the dialog was shown, so the view always treats the permission
            // prompt as handled on this path.
            mainView?.setPermissionDialogDismissed(true)
        } else {
            mainView?.requestLocationPermissions()
        }
    }
}
