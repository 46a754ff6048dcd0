/*
 * Shows the details of one place and is the view that the presenter fills in. onCreate injects and
 * attaches the presenter and asks it to load the place whose id came in the launching intent. The
 * presenter then calls the set and show methods here, and each one reveals its section and wires
 * its clicks. On every resume the presenter re-checks the on-site state and the disclaimer, and
 * the screen is reported to analytics; onPause reports it again with the same parameters and an
 * extra true flag. The presenter is detached in onDestroy.
 */
package com.prinelio.client.ui.placedetail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.ui.adapter.ActionLinksAdapter
import com.prinelio.client.ui.adapter.PlaceMediaAdapter
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.foodmenu.FoodMenuActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.StringUtil
import kotlinx.android.synthetic.main.activity_place_detail.*
import javax.inject.Inject

class PlaceDetailActivity : BaseActivity(), PlaceDetailContract.View {

    @Inject
    lateinit var placeDetailPresenter: PlaceDetailPresenter

    /**
     * Nullable in type, but set in onCreate before any other use.
     */
    private var placeId: Int? = null
    /**
     * Empty until setToolbar runs; onResume reports whatever name is held at that moment.
     */
    private var placeName = ""
    /**
     * One map reused for screen analytics: onResume clears and refills it, so onPause sends the
     * same id and name.
     */
    private var params = hashMapOf<String, Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_place_detail)
        // Injection must come before the takeView call below, because reading the lateinit
        // presenter before it is set throws.
        GZApplication.appComponent.inject(this)

        placeDetailPresenter.takeView(this)

        // Missing extras and a missing key both give -1, so getPlace always receives an id.
        placeId = intent.extras?.getInt("placeId", -1) ?: -1
        placeDetailPresenter.getPlace(placeId!!)

        letsGoButton.setOnClickListener { placeDetailPresenter.checkNavigationInstructions() }
    }

    override fun onResume() {
        super.onResume()

        placeDetailPresenter.checkIfOnSite()
        placeDetailPresenter.checkForDisclaimer()

        params.clear()
        params["poiId"] = placeId ?: 0
        params["poiName"] = placeName
        AnalyticsManager.screen(this, "PlaceDetail", params)
    }

    override fun onPause() {
        super.onPause()

        AnalyticsManager.screen(this, "PlaceDetail", params, true)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        supportFinishAfterTransition()
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, so the presenter stops calling into the activity as it
        // goes away.
        placeDetailPresenter.dropView()

        super.onDestroy()
    }

    override fun setToolbar(name: String, isFavorite: Boolean) {
        setToolbar(toolbar, name)
        this.placeName = name

        // The checked state is set before the listener is attached, so restoring the stored
        // favorite does not trigger syncFavorite or a Favorite event.
        favoriteButton.isChecked = isFavorite
        tintFavoriteButton()
        favoriteButton.visibility = View.VISIBLE
        favoriteButton.setOnCheckedChangeListener { _, isChecked ->
            placeDetailPresenter.syncFavorite(isChecked)

            val event = if (isChecked) "select" else "deselect"
            // A separate local map, so the screen parameters held in the field are not
            // overwritten.
            val params = hashMapOf(
                    "event" to event,
                    "id" to (placeId ?: 0),
                    "type" to "place"
            )
            AnalyticsManager.track(this, "Favorite", params)
        }
    }

    override fun setMediaPager(media: List<Media>) {
        placeDetailImages.adapter = PlaceMediaAdapter(media)
    }

    override fun showFoodMenuAction(placeId: Int, menuFeedUrl: String) {
        foodMenuContainer.visibility = View.VISIBLE
        // Passes the id given to this method, not the placeId field.
        foodMenuContainer.setOnClickListener {
            val intent = Intent(this, FoodMenuActivity::class.java)
            intent.putExtra("placeId", placeId)
            intent.putExtra("menuFeedUrl", menuFeedUrl)
            startActivity(intent)
        }
    }

    override fun setIndoorMapName(indoorMapName: String) {
        viewIndoorMapContainer.visibility = View.VISIBLE
        viewIndoorMapText.text = indoorMapName
        viewIndoorMapContainer.setOnClickListener {
            ActionHandler.routeToIndoorMap(this@PlaceDetailActivity, placeId, placeName)
        }
    }

    override fun setSiteAddress(formattedAddress: String) {
        siteAddressContainer.visibility = View.VISIBLE
        siteAddress.text = formattedAddress
        siteAddressContainer.setOnClickListener { placeDetailPresenter.checkNavigationInstructions() }
        // Returning true marks the long press as consumed, so it does not also trigger the click
        // that starts navigation.
        siteAddressContainer.setOnLongClickListener {
            copyToClipboard(formattedAddress)

            true
        }
    }

    override fun setOpenTime(hoursLabel: String, hoursText: String) {
        // hours are only shown when a label is present
        if (hoursLabel.isNotBlank()) {
            placeDetailHours.visibility = View.VISIBLE
            placeHoursLabel.text = hoursLabel

            // Text appears only together with a label. A blank label hides both, and the label
            // "Open" with blank text shows the label alone.
            if (hoursText.isNotBlank()) {
                placeHoursText.visibility = View.VISIBLE
                placeHoursText.text = hoursText
            }
        }
    }

    override fun setActions(place: Place) {
        placeActions.layoutManager = LinearLayoutManager(applicationContext)

        // Site instances are reported to the adapter as "site", and every other Place as "place".
        val placeType = if (place is Site) "site" else "place"
        placeActions.adapter = ActionLinksAdapter(place.actions, true, place.id, placeType)
    }

    override fun setDescription(description: String) {
        aboutText.text = StringUtil.fromHtml(description)
        // Needed for links inside the HTML description to respond to taps.
        aboutText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun showDisclaimer(disclaimer: String) {
        getNavInstructionDialogBuilder(null, disclaimer).run {
            // A null listener means the button only dismisses the dialog.
            setPositiveButton(getString(R.string.ok), null)
            showDialog(this, true)
        }
    }

    override fun toggleViewIndoorMap(isVisible: Boolean) {
        viewIndoorMapContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun updateLetsGoButton(drawableResId: Int) {
        letsGoIcon.setImageResource(drawableResId)
    }

    private fun copyToClipboard(formattedAddress: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("address", formattedAddress)
        // Replaces whatever the clipboard held; the clip is labelled "address".
        clipboard.primaryClip = clip

        Toast.makeText(this@PlaceDetailActivity, "Address is copied", Toast.LENGTH_SHORT).show()
    }
}
