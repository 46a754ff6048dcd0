/*
 * Shared base for the app's activities: it connects each screen to an injected BasePresenter and
 * hosts the dialogs, overlays, toolbar setup and notification that the BaseView callbacks drive.
 * The presenter holds the view only between onResume and onPause, so those callbacks reach
 * whichever activity is in front. The locating-user methods work as a pair:
 * showLocatingUserOverlay creates and shows a dialog, and showLocatingUserDialog fills in that
 * same instance. Closing that dialog cancels the job started by navigateByWalkingOrDriving, and
 * the route preview and indoor navigation methods close it before leaving. Dialog references live
 * in fields so that later callbacks and activity results from the app settings screen or the
 * parking screen can close or update them, and onDestroy cancels every tracked job.
 */
package com.prinelio.client.ui.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.ParkingRouteManager
import com.prinelio.client.data.domain.ParkingTypeEnum
import com.prinelio.client.data.event.ParkingBannerEvent
import com.prinelio.client.ui.home.MainActivity
import com.prinelio.client.ui.map.IndoorNavActivity
import com.prinelio.client.ui.parking.ParkingActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.hideKeyboard
import com.prinelio.client.util.ImageUtil

import javax.inject.Inject

import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import timber.log.Timber

/**
 * The Registered lint warning is suppressed so this open class can stay out of the manifest.
 */
@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity(), BaseView {

    companion object {
        /**
         * Request codes passed to startActivityForResult. onActivityResult switches on them to
         * tell a return from the system app settings screen (0) from a return from ParkingActivity
         * (1).
         */
        const val APP_SETTINGS_REQUEST_CODE = 0
        const val PARKING_REQUEST_CODE = 1
    }

    /**
     * Filled by GZApplication.appComponent.inject in onCreate, so it must not be read before that
     * call has run.
     */
    @Inject
    lateinit var basePresenter: BasePresenter

    /**
     * Records when the location awareness overlay was last shown, under the key
     * lastLocationPermCheck.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Every job launched by navigateByWalkingOrDriving is added here and none are removed, so the
     * list grows until onDestroy cancels them all. Subclasses can add their own jobs to get the
     * same cleanup.
     */
    protected val coroutineJobs = mutableListOf<Job>()

    /**
     * Each field holds the latest dialog of its kind so that later callbacks and activity results
     * can close or update it.
     */
    private var locatingUserDialogLayout: Dialog? = null
    private var arrivalDialogLayout: Dialog? = null
    private var returnToParkingDialog: Dialog? = null

    /**
     * Job of the latest navigation coroutine. The locating-user dialog's dismiss listener cancels
     * it.
     */
    private var locatingUserJob: Job? = null

    /**
     * The channel id and notification id are fixed, so every navigation notification goes to one
     * channel and replaces the one posted before it, because notify with an unchanged id updates
     * the existing notification.
     */
    private val notificationChannelId = "onsiteNotificationChannel"
    private val notificationId = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only support portrait mode
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Injection runs after super.onCreate, so subclasses that call super first can use
        // basePresenter and sharedPreferences from then on.
        GZApplication.appComponent.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // takeView here and dropView in onPause bracket the window in which the presenter holds
        // this activity, so BaseView callbacks go only to a resumed screen.
        basePresenter.takeView(this)
    }

    override fun onPause() {
        // dropView runs before super.onPause, so the presenter releases the view before the
        // activity starts pausing.
        basePresenter.dropView()
        super.onPause()

    }

    override fun onDestroy() {
        // Cancels each tracked coroutine so that no navigation job outlives the activity and calls
        // back into destroyed views.
        coroutineJobs.forEach { it.cancel() }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            APP_SETTINGS_REQUEST_CODE -> {
                // On return from the app settings screen, the overlay is hidden only if fine
                // location was granted there. Otherwise it stays up.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    hideLocationAwarenessDialog()
                }
            }

            PARKING_REQUEST_CODE -> {
                // A null result intent returns early, and a missing extra counts as false, so only
                // an explicit true closes the dialogs.
                val shouldDismissDialog = data?.getBooleanExtra("shouldDismissDialog", false) ?: return

                if (shouldDismissDialog) {
                    // Both dialogs can be open, because the return-to-parking dialog's edit button
                    // starts the parking screen. The ?. calls skip any dialog that was never
                    // created.
                    arrivalDialogLayout?.dismiss()
                    returnToParkingDialog?.dismiss()
                }
            }
        }
    }

    private fun navigateToAppSettings() {
        // Opens this app's own details page in system settings, where the user can grant location.
        // The result comes back under APP_SETTINGS_REQUEST_CODE.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, APP_SETTINGS_REQUEST_CODE)
    }

    /*
    BASE VIEW INTERFACE METHODS
     */

    override fun showArrivalDialog(routingPlaceId: Int, siteName: String, parkingType: ParkingTypeEnum, poiName: String, shouldHideParkingButton: Boolean) {
        Timber.d("Attempting to show dialog in Activity: $localClassName")
        // Builds a fresh dialog on every call and stores it in arrivalDialogLayout, which
        // showSaveParkingButton and the PARKING_REQUEST_CODE result later act on.
        arrivalDialogLayout = Dialog(this, R.style.DialogTheme).also {
            it.setContentView(R.layout.view_arrival_dialog)

            // Set site name text
            val siteNameTextView = it.findViewById<TextView>(R.id.siteNameText)
            siteNameTextView.text = siteName

            // Check for parking type and set appropriate text
            val saveParkingButton = it.findViewById<Button>(R.id.saveParkingButton)
            // Only LEVEL and SPOT change the label. Any other type keeps the text set in the
            // layout.
            if (parkingType == ParkingTypeEnum.LEVEL) {
                saveParkingButton.setText(R.string.save_parking_level)
            } else if (parkingType == ParkingTypeEnum.SPOT) {
                saveParkingButton.setText(R.string.save_parking_spot)
            }

            // The click listeners receive the dialog and all the arrival arguments, so they can
            // act on them after the user chooses.
            saveParkingButton.setOnClickListener(SaveParkingClickListener(it, this,
                siteName,
                parkingType,
                routingPlaceId,
                poiName,
                shouldHideParkingButton))

            // The button is hidden together with its "or" separator. showSaveParkingButton can
            // bring the button back later, but not the separator.
            if (shouldHideParkingButton) {
                saveParkingButton.visibility = View.GONE
                val orText = it.findViewById<View>(R.id.orText)
                orText.visibility = View.GONE
            }

            // go_to_destination is a format string that takes the point of interest's name, so the
            // button reads as a route to poiName.
            val destText: String = String.format(getString(R.string.go_to_destination), poiName)
            val destButton = it.findViewById<Button>(R.id.destinationButton)
            destButton.text = destText

            destButton.setOnClickListener(DestinationClickListener(it, this, siteName, parkingType, routingPlaceId, poiName, shouldHideParkingButton))

            val cancelButton = it.findViewById<Button>(R.id.cancelButton)
            cancelButton.setOnClickListener(CancelArrivalClickListener(it))

            val dialogConstraintLayout = it.findViewById<ConstraintLayout>(R.id.arrivalDialog)
            ViewCompat.setElevation(dialogConstraintLayout, resources.getDimension(R.dimen.parking_dialog_elevation))

            // Fires on every dismissal, whether by a button, the back key or code, so the
            // presenter hears about each close.
            it.setOnDismissListener {
                basePresenter.arrivalDialogDismissed()
            }

            it.show()
        }
    }

    override fun navigateToPlaceDetail(routingPlaceId: Int) {
        ActionHandler.navigateToPlaceDetail(this, routingPlaceId)
    }

    /**
     * A tap outside the focused text field clears its focus and hides the keyboard. Other touches
     * pass through unchanged.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // The tap's raw coordinates are compared with the field's visible rectangle. For
                // example, a tap at y=600 against a field spanning y 200 to 320 falls outside, so
                // focus is cleared.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    v.hideKeyboard()
                }
            }
        }
        // The event is always passed on, so the tapped view still receives it after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(event)
    }

    /**
     * Show an overlaying dialog prompting users to enable location awareness
     */
    override fun showLocationAwarenessDialog(isDialogDismissible: Boolean) {
        // Activities whose layout lacks the overlay container return here, so the method does
        // nothing for them.
        val overlayFrameLayout = findViewById<FrameLayout>(R.id.locationAwarenessContainer) ?: return

        overlayFrameLayout.visibility = View.VISIBLE
        val locationAwarenessDialogAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.pull_in_down)
        // The dialog waits 100 ms before sliding down.
        locationAwarenessDialogAnimation.startOffset = 100
        locationAwarenessDialogAnimation.setAnimationListener(object : Animation.AnimationListener {
            // The dialog becomes visible only when its entrance animation finishes. The timestamp
            // is saved at that moment, not when the method is called.
            override fun onAnimationEnd(animation: Animation?) {
                val dialogLinearLayout = findViewById<LinearLayout>(R.id.locationAwarenessDialog)
                dialogLinearLayout.visibility = View.VISIBLE

                // Set the last time the user was shown the location awareness dialog
                sharedPreferences.edit().putLong("lastLocationPermCheck", System.currentTimeMillis()).apply()
            }

            override fun onAnimationRepeat(animation: Animation?) {
                // No op
            }

            override fun onAnimationStart(animation: Animation?) {
                // No op
            }
        })
        val dialogLinearLayout = findViewById<LinearLayout>(R.id.locationAwarenessDialog)
        dialogLinearLayout.startAnimation(locationAwarenessDialogAnimation)

        // Tapping the dimmed overlay closes it only when the caller allowed dismissal. Setting a
        // click listener makes the overlay clickable, so otherwise the taps are taken and ignored.
        overlayFrameLayout.setOnClickListener {
            if (isDialogDismissible) {
                hideLocationAwarenessDialog()
            }
        }

        var enableButton = findViewById<Button>(R.id.enableLocationAwarenessButton)
        enableButton.setOnClickListener {
            // On return from settings, onActivityResult hides this overlay if the permission was
            // granted.
            navigateToAppSettings()
        }
    }

    override fun showRoutePreviewScreen(placeName: String, placeId: Int) {
        // Dismissing this dialog also cancels locatingUserJob through its dismiss listener.
        locatingUserDialogLayout?.dismiss()
        ActionHandler.navigateToRoutePreview(this, placeName, placeId)
    }

    override fun showLocatingUserOverlay() {
        // Shows only the dialog's shell with its spinner. showLocatingUserDialog later fills in
        // this same instance, so this method must be called first.
        locatingUserDialogLayout = Dialog(this, R.style.DialogTheme).also {
            it.setContentView(R.layout.view_locating_user_dialog)

            // Show this dialog immediately (Localizing user dialog)
            it.show()

            // Cancel the locating user job when dialog dismissed
            it.setOnDismissListener {
                // Stops the navigation coroutine if the user closes the dialog before the
                // coroutine finishes.
                locatingUserJob?.cancel()

            }
        }
    }

    override fun showLocatingUserDialog(shouldShowWalkOrDrive: Boolean, placeName: String, placeId: Int?, parkingRouteManager: ParkingRouteManager?) {
        // Does nothing when no overlay has been created.
        locatingUserDialogLayout?.also {

            // Show dialog layout
            val locatingUserDialogConstraintLayout = it.findViewById<ConstraintLayout>(R.id.locatingUserDialog)
            locatingUserDialogConstraintLayout.visibility = View.VISIBLE

            // Cancel button
            val cancelButton = it.findViewById<Button>(R.id.locatingUserDialogCancelButton)
            cancelButton.setOnClickListener(LocatingUserCancelClickListener(it))

            // Show drive and walk buttons
            if (shouldShowWalkOrDrive) {
                // The message is the format string filled with the place name.
                val unspannedMessage: String = String.format(getString(R.string.would_you_prefer_to_walk_or_drive), placeName)
                val spannable = SpannableStringBuilder(unspannedMessage)
                // The bold span starts at the fixed offset 37 and ends one character before the
                // end. For a 60-character message, characters 37 to 58 are bold and the last one
                // stays plain.
                spannable.setSpan(StyleSpan(Typeface.BOLD), 37, unspannedMessage.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val messageTextView = it.findViewById<TextView>(R.id.messageText)
                messageTextView.text = spannable

                val progressSpinner = it.findViewById<ProgressBar>(R.id.dialogSpinner)
                // The spinner is hidden once the choice is offered. When shouldShowWalkOrDrive is
                // false, the dialog shows only its spinner and cancel button.
                progressSpinner.visibility = View.GONE

                // Set the walk button
                val walkButton = it.findViewById<Button>(R.id.walkButton)
                walkButton.visibility = View.VISIBLE
                walkButton.setOnClickListener {
                    // Without a place id, both buttons do nothing.
                    if (placeId == null) return@setOnClickListener

                    // Walking defers to the presenter and passes along any parking route manager.
                    basePresenter.checkIfRoutingToParking(parkingRouteManager, placeId)
                }

                // Or Text
                val orText = it.findViewById<TextView>(R.id.orText)
                orText.visibility = View.VISIBLE

                // Drive button
                val driveButton = it.findViewById<Button>(R.id.driveButton)
                driveButton.visibility = View.VISIBLE
                driveButton.setOnClickListener {
                    if (placeId == null) return@setOnClickListener

                    // Driving goes straight to the route preview, which also closes this dialog.
                    showRoutePreviewScreen(placeName, placeId)
                }
            }
        }
    }


    override fun showIndoorNavigationScreen(placeId: Int, shouldReturnToDashboard: Boolean) {
        locatingUserDialogLayout?.dismiss()

        // A parking screen opens indoor navigation on top of itself for a result, so it regains
        // control when navigation ends. Every other activity routes through ActionHandler with the
        // dashboard flag.
        if (this is ParkingActivity) {
            // Show the indoor nav screen on top of the parking screen
            val i = Intent(this, IndoorNavActivity::class.java)
            i.putExtra("placeId", placeId)
            startActivityForResult(i, ParkingActivity.NAVIGATION_REQUEST_CODE)
            // Passing 0 as the exit animation keeps the current screen still while the new one
            // slides up.
            overridePendingTransition(R.anim.pull_in_up, 0)
            return
        }

        ActionHandler.routeToIndoorNav(this@BaseActivity, placeId, shouldReturnToDashboard = shouldReturnToDashboard)
    }

    override fun showIndoorNavigationScreen(placeId: Int, parkingRouteManager: ParkingRouteManager) {
        // Dismiss locating user overlay
        locatingUserDialogLayout?.dismiss()

        // Parking routes go through ActionHandler together with their route manager, instead of
        // taking the plain indoor navigation path.
        ActionHandler.navigateToParkingLocation(this, placeId, parkingRouteManager)
    }

    override fun showSaveParkingButton() {
        // Shows again the save button hidden in showArrivalDialog. Returns quietly when no arrival
        // dialog exists.
        val saveParkingButton = arrivalDialogLayout?.findViewById<Button>(R.id.saveParkingButton) ?: return
        saveParkingButton.isVisible = true
    }

    /*
    BASE ACTIVITY HELPER METHODS
     */

    fun setToolbar(titleResId: Int) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Resolves the title resource and delegates to the string overload, which needs a
        // toolbarTitleText view in the layout.
        setToolbar(toolbar, getString(titleResId))
    }

    fun setToolbar(toolbar: Toolbar, title: String) {

        // Clearing the built-in title leaves the custom title view as the only visible title.
        toolbar.title = ""

        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitleText)
        toolbarTitle.text = title

        setToolbar(toolbar)
    }

    fun setToolbar(toolbar: Toolbar, logoView: ImageView) {

        // The logo variant shows the image instead of a title text.
        logoView.visibility = View.VISIBLE

        toolbar.title = ""

        setToolbar(toolbar)
    }

    private fun setToolbar(toolbar: Toolbar) {
        // setSupportActionBar must come first, because supportActionBar and the navigation icon
        // read below exist only after it and the home-as-up call.
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        // The icon is non-null only after home-as-up has been enabled above. SRC_ATOP recolors the
        // arrow to drawer_arrow_bg.
        val navDrawerImage = toolbar.navigationIcon

        if (navDrawerImage != null) {
            navDrawerImage.setColorFilter(ContextCompat.getColor(applicationContext, R.color.drawer_arrow_bg), PorterDuff.Mode.SRC_ATOP)
        }

        toolbar.setNavigationOnClickListener {
            // The toolbar arrow acts like the back key.
            onBackPressed()
        }
    }

    fun checkLocationAwarenessDialog() {
        // When fine location is already granted, nothing happens. Otherwise the presenter decides
        // whether to show the overlay.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            basePresenter.handleLocationAwarenessDialog()
        }
    }

    /**
     * Remove fine permission overlay
     */
    private fun hideLocationAwarenessDialog() {
        // Slides the overlay dialog up and out. When the animation ends, both views become
        // INVISIBLE rather than GONE, so they keep their place in the layout.
        val locationAwarenessDialogAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.push_out_up)

        locationAwarenessDialogAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                val dialogLinearLayout = findViewById<LinearLayout>(R.id.locationAwarenessDialog)
                dialogLinearLayout.visibility = View.INVISIBLE

                val overlayFrameLayout = findViewById<FrameLayout>(R.id.locationAwarenessContainer)
                overlayFrameLayout.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
                // No op
            }

            override fun onAnimationStart(animation: Animation?) {
                // No op
            }
        })

        val locationAwarenessLayout = findViewById<LinearLayout>(R.id.locationAwarenessDialog)
        // The ?. makes this a no-op on screens without the overlay.
        locationAwarenessLayout?.startAnimation(locationAwarenessDialogAnimation)
    }

    fun showNoLocationAwarenessDialog(titleResId: Int, messageResId: Int, disableTextResId: Int, shouldShowLocationDialog: Boolean) {
        // The positive button opens settings, and on MainActivity it also sets
        // MainActivity.permissionDialogDismissed. The negative button acts only when
        // shouldShowLocationDialog is true: it then tells the presenter and sets the same flag.
        // Outside taps do not close the dialog, but the back key still can.
        AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(R.string.enable_location_awareness) { _, _ ->
                    // Enable location awareness
                    Timber.d("Enable location awareness button clicked")
                    navigateToAppSettings()

                    if (this is MainActivity) {
                        MainActivity.permissionDialogDismissed = true
                    }

                }
                .setNegativeButton(disableTextResId) { _, _ ->
                    if (shouldShowLocationDialog) {
                        basePresenter.setLocationAwarenessDialog()
                        MainActivity.permissionDialogDismissed = true
                    }
                }
                .show()
                .setCanceledOnTouchOutside(false)
    }

    /**
     * Shows a custom dialog at once and returns it so the caller can keep or close it. By default
     * the image is shown and the overlay can be tapped away.
     */
    fun showDialog(title: String, message: String, shouldShowImage: Boolean = true, isCancelable: Boolean = true): Dialog {
        // Build custom layout to present image
        val parkingDialogLayout = Dialog(this, R.style.DialogTheme).apply {
            setContentView(R.layout.view_parking_dialog)
            // The dialog is shown before its views are filled. The content view is already set, so
            // findViewById works.
            show()
        }

        parkingDialogLayout.findViewById<TextView>(R.id.dialogTitle).apply {
            text = title
        }

        parkingDialogLayout.findViewById<TextView>(R.id.dialogMessage).apply {
            text = message
        }

        val linearLayout = parkingDialogLayout.findViewById<LinearLayout>(R.id.parkingDialog)
        ViewCompat.setElevation(linearLayout, resources.getDimension(R.dimen.parking_dialog_elevation))

        // The image is touched only when it should be hidden, and then it is set to GONE.
        // Otherwise the layout's own visibility stays.
        if (!shouldShowImage) {
            parkingDialogLayout.findViewById<ImageView>(R.id.dialogImage).apply {
                visibility = if (shouldShowImage) View.VISIBLE else View.GONE
            }
        }

        // Only a cancelable dialog gets a DismissOverlayClickListener built around it. Otherwise
        // the overlay has no listener.
        if (isCancelable) {
            parkingDialogLayout.findViewById<FrameLayout>(R.id.parkingDialogOverlay).apply {
                setOnClickListener(DismissOverlayClickListener(parkingDialogLayout))
            }
        }

        return parkingDialogLayout
    }

    fun showMandatoryNavInstruction(redirectPlaceName: String, redirectPlaceId: Int, message: String, imageUrl: String?) {
        // The mandatory variant offers only OK, which sends the user to the redirect place.
        // showDialog's default makes the dialog non-cancelable, so that button is the only way
        // out.
        val alertDialogBuilder = getNavInstructionDialogBuilder(imageUrl, message)
        alertDialogBuilder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            navigateByWalkingOrDriving(redirectPlaceName, redirectPlaceId)
        }

        showDialog(alertDialogBuilder)
    }

    fun showOptionalNavInstruction(placeName: String, placeId: Int, redirectPlaceName: String, redirectPlaceId: Int, message: String, imageUrl: String?) {
        val alertDialogBuilder = getNavInstructionDialogBuilder(imageUrl, message)
        // Change leads to the redirect place, and continue keeps the original place.
        alertDialogBuilder.setPositiveButton(getString(R.string.change)) { _, _ ->
            navigateByWalkingOrDriving(redirectPlaceName, redirectPlaceId)
        }
        alertDialogBuilder.setNegativeButton(getString(R.string.continue_text)) { _, _ ->
            navigateByWalkingOrDriving(placeName, placeId)
        }

        showDialog(alertDialogBuilder)
    }

    fun navigateByWalkingOrDriving(placeName: String, placeId: Int) {
        // Public entry point without a parking route.
        navigateByWalkingOrDriving(placeName, placeId, null)
    }

    private fun navigateByWalkingOrDriving(placeName: String, placeId: Int, parkingRouteManager: ParkingRouteManager?) {
        // Launched on the UI dispatcher, so the presenter's handling and any view methods it
        // reaches run on the main thread. The job is stored so that closing the locating dialog
        // cancels it.
        locatingUserJob = launch(UI) {
            basePresenter.handleNavigation(placeName, placeId, parkingRouteManager)
        }
        // The !! cannot fail, because the job was assigned on the line above.
        coroutineJobs.add(locatingUserJob!!)
    }

    fun navigateToParkingLocation(placeId: Int, parkingLocation: ParkingLocation, parkingType: String, shouldContinueToNextSite: Boolean,
                                 destinationPlaceId: Int?, destinationName: String, destLatLng: LatLng?) {

        // Bundles the parking and destination details into one ParkingRouteManager. An empty place
        // name is passed, so only the id and the manager describe the target.
        val parkingRouteManager = ParkingRouteManager(parkingLocation, parkingType, shouldContinueToNextSite, destinationPlaceId, destinationName, destLatLng)
        navigateByWalkingOrDriving("", placeId, parkingRouteManager)
    }

    fun showReturnToParkingDialog(destinationPlaceId: Int, parkingPlaceName: String, media: Media) {

        // apply shows the dialog, then also fills it in. The field is assigned once the chain
        // completes, and the click listeners read it only when tapped, by which time it holds this
        // dialog.
        returnToParkingDialog = Dialog(this, R.style.DialogTheme).apply {
            setContentView(R.layout.view_parking_saved_dialog)
            show()
        }.also {
            it.findViewById<TextView>(R.id.levelSavedText).apply {
                text = String.format(getString(R.string.return_to_level), parkingPlaceName)
            }

            val dialogConstraintLayout = it.findViewById<ConstraintLayout>(R.id.savedParkingDialog)
            ViewCompat.setElevation(dialogConstraintLayout, resources.getDimension(R.dimen.parking_dialog_elevation))

            it.findViewById<Button>(R.id.cancelButton).apply {
                setOnClickListener {
                    returnToParkingDialog?.dismiss()
                }
            }

            it.findViewById<Button>(R.id.editButton).apply {
                setOnClickListener {
                    val i = Intent(this@BaseActivity, ParkingActivity::class.java)
                    // The parking screen's result returns under PARKING_REQUEST_CODE, where a true
                    // shouldDismissDialog extra closes this dialog and the arrival dialog.
                    startActivityForResult(i, PARKING_REQUEST_CODE)
                }
            }

            // Swaps the reminder text and icon for the badge and the level image of the
            // saved-parking state.
            it.findViewById<View>(R.id.returnToParkingText).visibility = View.INVISIBLE
            it.findViewById<View>(R.id.parkingReminderIcon).visibility = View.INVISIBLE
            it.findViewById<View>(R.id.parkingBadgeIcon).visibility = View.VISIBLE

            val levelImageView = it.findViewById<ImageView>(R.id.levelImage)
            levelImageView.visibility = View.VISIBLE

            ImageUtil.setDetailImage(applicationContext, levelImageView, media)

            val destinationButton = it.findViewById<Button>(R.id.destinationButton)
            destinationButton.text = getString(R.string.lets_go)
            destinationButton.setOnClickListener {
                // Closes the dialog, then navigates to destinationPlaceId using the parking
                // place's name.
                returnToParkingDialog?.dismiss()

                navigateByWalkingOrDriving(parkingPlaceName, destinationPlaceId)
            }

        }
    }

    fun getSiteNavigationDialog(startNavMessageResId: Int): Dialog {
        // Built but not shown, so the caller decides when to show it. The message resource must
        // take the app name as its placeholder.
        val siteNavigationDialog = Dialog(this, R.style.DialogTheme)
        siteNavigationDialog.setContentView(R.layout.view_start_navigation_dialog)

        // Update message text
        siteNavigationDialog.findViewById<View>(R.id.messageText).also {
            val messageTextView = it as TextView
            messageTextView.text = String.format(getString(startNavMessageResId), getString(R.string.app_name))
        }

        return siteNavigationDialog
    }

    fun showNavigationNotification(destinationName: String) {
        // A tap opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT means repeated calls
        // reuse one PendingIntent and update it.
        val pendingIntent = PendingIntent.getActivity(this, 0,
                Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)

        val message = getString(R.string.once_arrived_notification) + " " + getString(R.string.app_name) + " app."

        // Build the notification
        val builder = NotificationCompat.Builder(this, notificationChannelId)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_arrival_notification)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(destinationName)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Setup notification channel for sdk 26+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On API 26 and later, importance comes from the channel, which is created on every
            // call with the destination as its name. Older versions use the builder's priority
            // instead.
            val notificationChannel = NotificationChannel(notificationChannelId, destinationName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        } else {
            // Set the priority for pre sdk 26
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        }

        val notification = builder.build()
        notificationManager.notify(notificationId, notification)
    }

    /*
    Protected base activity methods
     */

    protected fun showDialog(builder: AlertDialog.Builder, cancelable: Boolean = false) {
        // With the default of false, neither the back key nor outside taps close the dialog, so
        // one of its buttons must.
        builder.setCancelable(cancelable)
        builder.show().setCanceledOnTouchOutside(cancelable)
    }

    protected fun getNavInstructionDialogBuilder(imageUrl: String?, message: String): AlertDialog.Builder {
        val dialogView = View.inflate(this, R.layout.view_navigation_instruction_dialog, null)

        // The banner appears only for a non-null, non-empty URL. Glide loads it with the
        // application context.
        if (!imageUrl.isNullOrEmpty()) {
            dialogView.findViewById<ImageView>(R.id.bannerImage).apply {
                visibility = View.VISIBLE
                Glide.with(applicationContext)
                        .load(imageUrl)
                        .into(this)
            }
        }

        dialogView.findViewById<TextView>(R.id.titleText).apply {
            text = getString(R.string.attention)
        }

        dialogView.findViewById<TextView>(R.id.messageText).apply {
            text = message
        }

        // Returned unshown so that callers can add their buttons first.
        return AlertDialog.Builder(this).apply {
            setView(dialogView)
        }
    }

    protected fun tintFavoriteButton() {
        // getDrawable may return null, and then nothing changes. wrap lets the tint list apply
        // through DrawableCompat.
        var favoriteDrawable = ContextCompat.getDrawable(this, R.drawable.selector_favorite_bg)
        if (favoriteDrawable != null) {
            favoriteDrawable = DrawableCompat.wrap(favoriteDrawable)
            DrawableCompat.setTintList(favoriteDrawable, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.favorite_button_tint)))
            val favoriteButton = findViewById<AppCompatCheckBox>(R.id.favoriteButton)
            favoriteButton.background = favoriteDrawable
        }
    }

    /**
     * Base method used to animate the parking banner entrance and exit
     */
    protected fun handleParkingBannerEvent(parkingBannerEvent: ParkingBannerEvent, containerView: View) {
        // On show, each event sets the color and text, but the animation runs only when the banner
        // is not yet visible. On hide, the animation runs only when the banner is visible, so
        // repeated events do not replay animations.
        val shouldShowBanner = parkingBannerEvent.isVisible

        if (shouldShowBanner) {

            findViewById<RelativeLayout>(R.id.parkingBanner).apply {
                setBackgroundResource(parkingBannerEvent.backgroundColorResId)
            }

            // Blank text leaves the previous banner text in place.
            if (!parkingBannerEvent.bannerText.isBlank()) {
                findViewById<TextView>(R.id.parkingBannerText).apply {
                    text = parkingBannerEvent.bannerText
                }
            }

            if (findViewById<RelativeLayout>(R.id.parkingBanner).visibility != View.VISIBLE) {
                // Remove the app bar scroll behavior
                val params = containerView.layoutParams as CoordinatorLayout.LayoutParams
                // containerView's layout params must be CoordinatorLayout.LayoutParams. Its
                // behavior is cleared before the app bar is hidden.
                params.behavior = null

                // The app bar slides up after 200 ms. When that ends, the bar is GONE and the
                // banner slides in after a further 200 ms.
                val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.push_out_up)
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {
                        // No op
                    }

                    override fun onAnimationEnd(p0: Animation?) {
                        findViewById<AppBarLayout>(R.id.appBar).apply {
                            visibility = View.GONE
                        }

                        // Clearing the finished animation keeps it from still acting on the
                        // now-gone bar.
                        findViewById<AppBarLayout>(R.id.appBar).clearAnimation()

                        findViewById<RelativeLayout>(R.id.parkingBanner).apply {
                            visibility = View.VISIBLE

                            // Animate in parking banner at top of screen
                            val pullInTopAnimation = AnimationUtils.loadAnimation(this@BaseActivity.applicationContext, R.anim.pull_in_down).apply {
                                startOffset = 200
                            }

                            startAnimation(pullInTopAnimation)
                        }
                    }

                    override fun onAnimationRepeat(p0: Animation?) {
                        // No op
                    }
                })
                animation.startOffset = 200
                findViewById<AppBarLayout>(R.id.appBar).startAnimation(animation)
            }


        } else {
            if (findViewById<RelativeLayout>(R.id.parkingBanner).visibility == View.VISIBLE) {
                val pushOutTopAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.push_out_up).also {
                    // BannerExitAnimationListener receives the activity and the container view to
                    // handle the end of the exit animation.
                    val bannerExitAnimationListener = BannerExitAnimationListener(this, containerView)
                    it.setAnimationListener(bannerExitAnimationListener)
                }

                findViewById<RelativeLayout>(R.id.parkingBanner).startAnimation(pushOutTopAnimation)
            }
        }
    }
}
