/*
 * Opens or closes a level picker panel on the indoor map. It picks the parking levels panel or the
 * regular map levels panel depending on whether the parking button is selected. Each click
 * launches a UI coroutine and adds its job to the fragment's coroutineJobs list. Opening a panel
 * tints the levels button, gives the adapter the current location, swaps the panel in for the
 * bottom bar, waits 500 ms, and then scrolls the building list (and, in parking mode, the level
 * list) to the selection. Closing a panel returns early with no scrolling.
 */
package com.prinelio.client.ui.map

import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.prinelio.client.R
import com.prinelio.client.ui.adapter.map.MapLevelsAdapter
import com.prinelio.client.ui.adapter.map.ParkingLevelsAdapter
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

internal class LevelsButtonClickListener(private val fragment: IndoorMapFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // The UI dispatcher keeps the view lookups, the delay and the scroll calls on the main
        // thread, and the fragment keeps a reference to the job.
        fragment.coroutineJobs.add(launch(UI) {
            val parkingButton = fragment.requireView().findViewById<FloatingActionButton>(R.id.parkingButton)
            // Parking mode is read only from the parking button's selected state.
            if (parkingButton.isSelected) {
                // Currently in parking mode
                val parkingLevelsLayout = fragment.requireView().findViewById<ConstraintLayout>(R.id.parkingLevelsContainer)
                // Only GONE counts as closed, so a VISIBLE or INVISIBLE panel takes the close
                // branch.
                if (parkingLevelsLayout.visibility == View.GONE) {
                    // Start showing parking levels
                    fragment.tintMapLevelsButton(R.color.primary_color)
                    fragment.updateParkingBannerWithDefaultBackground(R.string.select_parked_location, true)
                    val parkingLevels = fragment.requireView().findViewById<RecyclerView>(R.id.parkingLevels)
                    (parkingLevels.adapter as ParkingLevelsAdapter).setCurrentLocationPlace(fragment.currentLocation)
                    val controlBar = fragment.requireView().findViewById<LinearLayout>(R.id.parkingControlBar)
                    // The bar comes first and the levels panel second. The closing branch passes
                    // the same two views in the reverse order, with 0 in both.
                    fragment.hideAndShowControls(controlBar, parkingLevelsLayout, 0)
                    // This suspends for 500 ms without blocking the main thread, so the scroll
                    // calls after the if only run once the swap has started.
                    delay(500)
                } else {
                    // Stop showing parking levels
                    fragment.tintMapLevelsButton(R.color.outdoor_map_city_name)
                    val controlBar = fragment.requireView().findViewById<LinearLayout>(R.id.parkingControlBar)
                    fragment.hideAndShowControls(parkingLevelsLayout, controlBar, 0)
                    val saveButton = fragment.requireView().findViewById<Button>(R.id.saveParkingSpotButton)
                    // A visible save button selects the move-map prompt. Otherwise the
                    // return-to-spot prompt is shown.
                    if (saveButton.visibility == View.VISIBLE) {
                        fragment.updateParkingBannerWithDefaultBackground(R.string.move_map_to_locate_spot, true)
                    } else {
                        fragment.updateParkingBannerWithDefaultBackground(R.string.return_to_parking_spot, true)
                    }
                    // Closing also resets the presenter's parking levels. The return then skips
                    // the scroll steps, which only run after opening.
                    fragment.indoorMapPresenter.resetParkingLevels()
                    return@launch
                }
                // This is reached only after the open branch. The list is looked up again by the
                // same id rather than reusing the view from that branch.
                val parkingLevelsView = fragment.requireView().findViewById<RecyclerView>(R.id.parkingLevels)
                (parkingLevelsView.adapter as ParkingLevelsAdapter).scrollToSelectedLevel(parkingLevelsView)
                val parkingBuildings = fragment.requireView().findViewById<RecyclerView>(R.id.parkingBuildings)
                fragment.scrollToSelectedBuilding(parkingBuildings)
            } else {
                // Currently in non parking mode
                val mapLevelsLayout = fragment.requireView().findViewById<ConstraintLayout>(R.id.mapLevelsContainer)
                if (mapLevelsLayout.visibility == View.GONE) {
                    // Start showing map levels
                    fragment.tintMapLevelsButton(R.color.primary_color)
                    val mapLevels = fragment.requireView().findViewById<RecyclerView>(R.id.mapLevels)
                    (mapLevels.adapter as MapLevelsAdapter).setCurrentLocationPlace(fragment.currentLocation)
                    val navigationBar = fragment.requireView().findViewById<LinearLayout>(R.id.mapNavigationBar)
                    fragment.hideAndShowControls(navigationBar, mapLevelsLayout, 0)
                    delay(500)
                } else {
                    // In map mode, closing is handed entirely to hideFloorList, while the parking
                    // branch restores the bar and banner inline.
                    fragment.hideFloorList()
                    return@launch
                }
                // Map mode scrolls only the buildings list and has no level-list scroll.
                val mapBuildings = fragment.requireView().findViewById<RecyclerView>(R.id.mapBuildings)
                fragment.scrollToSelectedBuilding(mapBuildings)
            }
        })
    }
}
