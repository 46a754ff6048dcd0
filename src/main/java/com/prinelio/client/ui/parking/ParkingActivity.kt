/*
 * Drives the parking screen. On creation it injects the presenter, binds itself as the presenter's
 * view and starts setupParking in a UI coroutine. The presenter then calls back into the View
 * methods to fill three parts: a ViewPager of level cards, a list of parking levels and,
 * optionally, a row of buildings. The pager and the levels list stay in step: a page change
 * updates the list selection and tells the presenter, while picks in the list go to the presenter,
 * which moves the pager through selectParkingCardItem. A slide-up panel of level controls opens
 * from the map levels button and closes on a downward swipe, an overlay tap or a level pick.
 * Leaving goes through exitParking, which returns RESULT_OK with shouldDismissDialog set.
 */
package com.prinelio.client.ui.parking

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.view.GestureDetector
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.ui.adapter.map.BaseMapLevelsAdapter
import com.prinelio.client.ui.adapter.map.BuildingLevelsAdapter
import com.prinelio.client.ui.adapter.map.ParkingLevelsAdapter
import com.prinelio.client.ui.adapter.parking.LevelCardsAdapter
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.listener.OnSwipeListener
import com.prinelio.client.util.AnimationUtil
import com.prinelio.client.util.ImageUtil

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_parking.*
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

class ParkingActivity : BaseActivity(), ParkingContract.View, BuildingLevelsAdapter.BuildingLevelsListener,
        BaseMapLevelsAdapter.MapLevelsListener {
    @Inject
    lateinit var parkingPresenter: ParkingPresenter

    companion object {
        /**
         * Any result that comes back with this request code ends this screen through exitParking,
         * whatever its resultCode.
         */
        const val NAVIGATION_REQUEST_CODE = 2
    }

    /**
     * Screen used for parking that includes a card view with a list of areas in the parking structure.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking)
        // Injection must come before takeView, since parkingPresenter is lateinit and reading it
        // earlier would throw.
        GZApplication.appComponent.inject(this)
        setToolbar(R.string.my_parking)
        // Bound here and released in onDestroy through dropView.
        parkingPresenter.takeView(this)

        var destinationPlaceId: Int? = null
        var destinationPlaceName = ""

        val extras = intent.extras
        if (extras != null) {
            // Both extras are read only when the intent carries a bundle; getInt gives 0 when
            // destPlaceId is absent, so the id is then 0 rather than null.
            destinationPlaceId = extras.getInt("destPlaceId")
            destinationPlaceName = extras.getString("routingPlaceName", "")
        }

        // Runs setupParking on the main thread; the job is recorded in coroutineJobs, as is the
        // one started by showLevelControls.
        launch(UI) {
            parkingPresenter.setupParking()
        }.also { coroutineJobs.add(it) }

        // Saves the level of the card now shown, together with the destination taken from the
        // intent. Nothing happens before setParkingCards has installed a LevelCardsAdapter.
        saveParkingButton.setOnClickListener {
            (levelsPager.adapter as? LevelCardsAdapter)?.let { adapter ->
                val level = adapter.getLevel(levelsPager.currentItem)
                parkingPresenter.saveParkingLevel(level, destinationPlaceId, destinationPlaceName)
                // Passing true shows the clear button in place of the save button.
                toggleClearButton(true)
            }
        }

        clearParkingButton.setOnClickListener {
            toggleClearButton(false)
            parkingPresenter.clearSavedParking()
        }

        ViewCompat.setElevation(parkingLevelsHeaderText, resources.getDimension(R.dimen.maps_level_header_elevation))

        mapLevelsButton.setOnClickListener { showLevelControls() }

        // Only a downward swipe closes the panel, but every swipe direction is reported as
        // handled.
        val gestureDetector = GestureDetector(applicationContext, object : OnSwipeListener() {
            override fun onSwipe(direction: Direction): Boolean {
                if (direction == Direction.down) {
                    hideLevelControls()
                }
                return true
            }
        })

        // The listener always returns true, so every touch on the panel is consumed here rather
        // than passed on.
        parkingLevelsContainer.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }

        // While the panel is open the overlay works as a tap-outside area to close it; the default
        // argument also makes the presenter reset its levels.
        parkingLoadingOverlay.setOnClickListener {
            if (parkingLevelsContainer.visibility == View.VISIBLE) hideLevelControls()
        }

        nextLevelButton.setOnClickListener {
            // The presenter gets the current page index and picks the target page, which comes
            // back through selectParkingCardItem.
            parkingPresenter.nextLevelButtonClicked(levelsPager.currentItem)
        }

        previousLevelButton.setOnClickListener {
            parkingPresenter.previousLevelButtonClicked(levelsPager.currentItem)
        }
    }

    override fun onDestroy() {
        // The view is dropped before super so the presenter stops referring to this activity.
        parkingPresenter.dropView()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            NAVIGATION_REQUEST_CODE -> {
                exitParking()
            }
        }
    }

    private fun exitParking() {
        val resultIntent = Intent()
        resultIntent.putExtra("shouldDismissDialog", true)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun setParkingCards(selectedParkingPosition:Int, levels: List<Place>, savedParkingPlace: Place?) {
        // With clipping off and the uneven side paddings, neighbouring cards show at the pager's
        // edges.
        levelsPager.clipToPadding = false
        levelsPager.setPadding(
                resources.getDimensionPixelSize(R.dimen.parking_levels_pager_start_padding),
                resources.getDimensionPixelSize(R.dimen.level_card_top_margin),
                resources.getDimensionPixelSize(R.dimen.level_card_start_margin),
                resources.getDimensionPixelSize(R.dimen.level_card_top_margin)
        )
        levelsPager.pageMargin = resources.getDimensionPixelSize(R.dimen.level_card_start_margin)
        // Centre page at position 0 gives 0.875 + |0 − 1| / 8 = 1.0. A page at ±0.5 gives 0.9375,
        // and a page at ±1 gives 0.875. A page at ±2 would reach 1.0 again.
        levelsPager.setPageTransformer(false) { page, position ->
            val scale = 0.875f + (Math.abs(Math.abs(position) - 1) / 8)
            page.scaleX = scale
            page.scaleY = scale
        }
        levelsPager.adapter = LevelCardsAdapter(levels, savedParkingPlace)
        // Set after the adapter, so selectedParkingPosition must index into levels; the tab layout
        // is linked after the position is set.
        levelsPager.currentItem = selectedParkingPosition
        parkingLevelsTab.setupWithViewPager(levelsPager)
        // The listener is added after currentItem is set, so the first selection does not call
        // parkingCardSelected.
        levelsPager.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
            // Each page change copies the selection into the levels list, when that list has its
            // adapter, and reports the position to the presenter.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                (parkingLevels.adapter as? ParkingLevelsAdapter)?.setSelectedPlace(position)
                parkingPresenter.parkingCardSelected(position)
            }
        })
    }

    override fun toggleLoadingDialog(isVisible: Boolean) {
        parkingLoadingOverlay.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Used for a save with a known destination: the action button closes the dialog and then
     * routes to that destination.
     */
    override fun showSavedLevelDialog(levelName: String, destinationName: String, destinationPlaceId: Int) {
        val savedParkingDialog = getSavedLevelDialog(levelName)
        val linkText = getString(R.string.go_to_destination).format(destinationName)
        savedParkingDialog.findViewById<Button>(R.id.destinationButton).apply {
            text = linkText
            setOnClickListener {
                savedParkingDialog.dismiss()
                navigateByWalkingOrDriving(destinationName, destinationPlaceId)
            }
        }
    }

    /**
     * Used without a destination. It hides the reminder views with INVISIBLE, which keeps their
     * layout space, shows the badge and level image, and turns the action button into Done, which
     * leaves the screen.
     */
    override fun showSavedLevelDialog(levelName: String, destinationName: String, media: Media?) {
        val savedParkingDialog = getSavedLevelDialog(levelName)
        savedParkingDialog.findViewById<View>(R.id.returnToParkingText).visibility = View.INVISIBLE
        savedParkingDialog.findViewById<View>(R.id.parkingReminderIcon).visibility = View.INVISIBLE

        savedParkingDialog.findViewById<View>(R.id.parkingBadgeIcon).visibility = View.VISIBLE
        savedParkingDialog.findViewById<ImageView>(R.id.levelImage).apply {
            visibility = View.VISIBLE
            // With null media the image view is made visible but no image is set here.
            media?.let { ImageUtil.setDetailImage(applicationContext, this, it) }
        }

        savedParkingDialog.findViewById<Button>(R.id.destinationButton).apply {
            text = getString(R.string.done)
            setOnClickListener {
                savedParkingDialog.dismiss()
                exitParking()
            }
        }

    }

    override fun toggleCurrentLocationIcon(index: Int, isVisible: Boolean) {
        // Looks up the card whose tag equals index; when no such view is found the call does
        // nothing.
        levelsPager.findViewWithTag<CardView>(index)?.apply {
            findViewById<ImageView>(R.id.currentLocationIcon)?.apply {
                this.isVisible = isVisible
            }
        }
    }

    /**
     * Reveals the building row and its header, lays the row out horizontally and preselects the
     * current building before attaching the adapter.
     */
    override fun setParkingBuildings(buildings: List<SiteBuilding>, currentBuilding: SiteBuilding) {
        parkingLevelsHeaderDivider.visibility = View.VISIBLE
        parkingBuildingsLabel.visibility = View.VISIBLE
        parkingBuildings.visibility = View.VISIBLE
        parkingBuildings.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        val buildingsAdapter = BuildingLevelsAdapter(buildings, this)
        buildingsAdapter.setSelectedBuilding(currentBuilding)
        parkingBuildings.adapter = buildingsAdapter
    }

    override fun setParkingLevels(parkingMapLevels: List<Place>, selectedBuilding: SiteBuilding, selectedParkingPosition: Int, savedParkingPlace: Place?) {
        parkingLevels.layoutManager = LinearLayoutManager(applicationContext)
        val levelsAdapter = ParkingLevelsAdapter(parkingMapLevels, selectedBuilding, this)
        levelsAdapter.savedParkingPlace = savedParkingPlace
        parkingLevels.adapter = levelsAdapter
        // selectedParkingPosition must be a valid index into parkingMapLevels, otherwise this line
        // throws.
        levelsAdapter.setSelectedPlace(parkingMapLevels[selectedParkingPosition])
    }

    /**
     * Expects setParkingLevels to have installed a ParkingLevelsAdapter already; the hard cast
     * fails otherwise.
     */
    override fun updateParkingLevels(levels: List<Place>, building: SiteBuilding) {
        (parkingLevels.adapter as ParkingLevelsAdapter).updateLevels(levels, building)
    }

    override fun onMapLevelSelected(floor: Floor, building: SiteBuilding) {
        // No-op
    }

    override fun onBuildingLevelSelected(building: SiteBuilding) {
        parkingPresenter.buildingLevelSelected(building)
    }

    override fun onParkingLevelSelected(place: Place, building: SiteBuilding) {
        // Passing false skips resetLevels, since parkingLevelSelected follows at once; every other
        // way of closing the panel resets the levels.
        hideLevelControls(false)
        parkingPresenter.parkingLevelSelected(place, building)
    }

    override fun selectParkingCardItem(selectedLevelPosition: Int) {
        levelsPager.setCurrentItem(selectedLevelPosition, true)
    }

    /**
     * Expects setParkingCards to have installed a LevelCardsAdapter; the hard cast fails
     * otherwise.
     */
    override fun updateParkingCardItems(levels: List<Place>, selectedLevelPosition: Int) {
        (levelsPager.adapter as LevelCardsAdapter).updateLevels(levels)
        levelsPager.setCurrentItem(selectedLevelPosition, true)
    }

    override fun hideMapLevelsButton() {
        mapLevelsButton.visibility = View.GONE
    }

    override fun setCurrentLocationParkingPlace(currentParkingPlace: Place?) {
        (parkingLevels.adapter as? ParkingLevelsAdapter)?.setCurrentLocationPlace(currentParkingPlace)
    }

    override fun selectBuilding(building: SiteBuilding) {
        (parkingBuildings.adapter as? BuildingLevelsAdapter)?.selectBuilding(building)
    }

    /**
     * With true, save is GONE and clear is VISIBLE; with false it is the reverse, so exactly one
     * of the two buttons shows.
     */
    override fun toggleClearButton(isVisible: Boolean) {
        saveParkingButton.visibility = if (isVisible) View.GONE else View.VISIBLE
        clearParkingButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The levels list is updated only inside this block, so when the pager has no
     * LevelCardsAdapter neither view is refreshed.
     */
    override fun updateSavedParking(parkingPlace: Place?) {
        (levelsPager.adapter as? LevelCardsAdapter)?.apply {
            setSavedParkingPlace(parkingPlace)
            notifyDataSetChanged()
            parkingLevels.adapter?.apply {
                (this as ParkingLevelsAdapter).savedParkingPlace = parkingPlace
                notifyDataSetChanged()
            }
        }
    }

    override fun togglePagerIndicator(isVisible: Boolean) {
        parkingLevelsTab.visibility = if (isVisible) View.VISIBLE else View.GONE
        nextLevelButton.visibility = if (isVisible) View.VISIBLE else View.GONE
        previousLevelButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showLevelControls() {
        // Runs as a coroutine so it can wait 500 ms for the slide-in before scrolling the level
        // list and building row to their selections. The spinner is hidden so the overlay is only
        // a backdrop.
        launch(UI) {
            parkingLoadingIcon.visibility = View.GONE
            parkingLoadingOverlay.visibility = View.VISIBLE
            mapLevelsButton.visibility = View.GONE
            parkingLevelsContainer.let { AnimationUtil.slideIn(applicationContext, it) }
            delay(500)
            (parkingLevels.adapter as? ParkingLevelsAdapter)?.scrollToSelectedLevel(parkingLevels)

            // The building row is visible only after setParkingBuildings has given it a
            // BuildingLevelsAdapter, which the hard cast depends on.
            if (parkingBuildings.visibility == View.VISIBLE) {
                val adapter = parkingBuildings.adapter as BuildingLevelsAdapter
                adapter.scrollToSelectedBuilding(parkingBuildings)
            }
        }.also { coroutineJobs.add(it) }
    }

    /**
     * The panel, button and overlay change visibility only when the slide-out ends, so the panel
     * stays on screen while it animates. resetLevels, however, runs at once.
     */
    private fun hideLevelControls(shouldResetLevels: Boolean = true) {
        val slideOut = AnimationUtils.loadAnimation(applicationContext, R.anim.push_out_down).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    parkingLevelsContainer.visibility = View.GONE
                    mapLevelsButton.visibility = View.VISIBLE
                    parkingLoadingOverlay.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })
        }
        parkingLevelsContainer.startAnimation(slideOut)

        if (shouldResetLevels) {
            parkingPresenter.resetLevels()
        }
    }

    /**
     * The dialog is shown right after its content view is set, and its views are filled after
     * that. Cancel closes both the dialog and the screen, while Edit closes only the dialog so the
     * user can pick another level.
     */
    private fun getSavedLevelDialog(levelName: String): Dialog {
        return Dialog(this, R.style.DialogTheme).apply {
            setContentView(R.layout.view_parking_saved_dialog)
            show()
            findViewById<TextView>(R.id.levelSavedText).text = getString(R.string.level_saved).format(levelName)
            ViewCompat.setElevation(findViewById<ConstraintLayout>(R.id.savedParkingDialog), resources.getDimension(R.dimen.parking_dialog_elevation))

            findViewById<Button>(R.id.cancelButton).setOnClickListener {
                dismiss()
                exitParking()
            }

            findViewById<Button>(R.id.editButton).setOnClickListener { this.dismiss() }
        }
    }
}
