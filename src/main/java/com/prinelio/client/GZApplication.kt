/*
 * Starts up the Android process and manages app-wide state from one application object. On create
 * it sets up crash reporting, analytics and logging, builds the dependency graph, registers for
 * bus events and loads the data manifest. It also watches every activity's lifecycle and counts
 * started activities to detect foreground and background transitions, running checks, scheduling
 * and cleanup at those edges. Events posted on the default event bus arrive on background threads,
 * wait for a usable current activity, then build and show alert dialogs on that activity's UI
 * thread. Almost all per-transition work is skipped unless the first manifest load in onCreate
 * succeeded.
 */
package com.prinelio.client

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.multidex.MultiDex
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDelegate
import androidx.core.view.isVisible
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.google.firebase.iid.FirebaseInstanceId
import com.prinelio.client.data.event.BluetoothEvent
import com.prinelio.client.data.event.ManifestErrorEvent
import com.prinelio.client.data.event.NewDataEvent
import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.ManifestRepository
import com.prinelio.client.data.repository.PushRepository
import com.prinelio.client.data.repository.SearchRepository
import com.prinelio.client.data.repository.VersionFileRepository
import com.prinelio.client.data.rest.RestClient
import com.prinelio.client.data.service.BluetoothReceiver
import com.prinelio.client.data.service.ConnectivityChangeService
import com.prinelio.client.data.service.NetworkService
import com.prinelio.client.di.AppComponent
import com.prinelio.client.di.AppModule
import com.prinelio.client.di.DaggerAppComponent
import com.prinelio.client.ui.base.BasePresenter
import com.prinelio.client.ui.home.MainActivity
import com.prinelio.client.ui.startup.QuickStartActivity
import com.prinelio.client.ui.startup.StartupActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.CrashlyticsTree
import com.prinelio.client.util.DateUtil
import com.prinelio.client.util.SettingsUtil
import com.prinelio.map.RoutingService
import io.fabric.sdk.android.Fabric
import kotlinx.android.synthetic.main.view_parking_dialog.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.util.Locale
import javax.inject.Inject

/**
 * Registers itself as the activity lifecycle callback, so every activity start, stop, resume and
 * destroy updates the tracked current activity and the started-activity count.
 */
class GZApplication : Application(), Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Injected fields are only usable after appComponent.inject(this) in onCreate; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var appConfigRepository: AppConfigRepository
    @Inject
    lateinit var basePresenter: BasePresenter
    @Inject
    lateinit var databaseRepository: DatabaseRepository
    @Inject
    lateinit var manifestRepository: ManifestRepository
    @Inject
    lateinit var networkService: NetworkService
    @Inject
    lateinit var pushRepository: PushRepository
    @Inject
    lateinit var routingService: RoutingService
    @Inject
    lateinit var searchRepository: SearchRepository
    @Inject
    lateinit var versionFileRepository: VersionFileRepository
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    @Inject
    lateinit var restClient: RestClient

    /**
     * Created in onCreate. It schedules the recurring connectivity job on each foreground entry
     * and cancels all jobs on each background entry.
     */
    private lateinit var firebaseJobDispatcher: FirebaseJobDispatcher

    /**
     * Volatile because lifecycle callbacks write it on the main thread while event-bus background
     * threads poll it. It holds the last resumed activity and is cleared only when that same
     * activity is destroyed.
     */
    @Volatile
    private var currentActivity: Activity? = null

    var bluetoothDialog: AlertDialog? = null
    /**
     * Volatile because these are written on the UI thread, and notSupportedDialog is also read
     * from background threads in onNewDataEvent.
     */
    @Volatile var forceDownloadDialog: AlertDialog? = null
    @Volatile var notSupportedDialog: AlertDialog? = null
    var appRestartDialog: Dialog? = null

    /**
     * Set after a new-data dialog is shown and cleared by its dismiss listener. Background event
     * threads wait on it so only one such dialog is up at a time, except that an appNotSupported
     * event skips the wait.
     */
    @Volatile private var isNewDataDialogShowing = false

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; the app counts as in
     * the foreground while it is above zero.
     */
    private var activityStartedCount = 0
    /**
     * True until the first move to the background, so checks on the very first foreground entry
     * can behave differently from later returns.
     */
    private var isInitialAppStart = true

    companion object {
        lateinit var appComponent: AppComponent
        /**
         * Written on each foreground and background edge and readable anywhere through the
         * companion.
         */
        var appInForeground = false
        /**
         * Set once in onCreate from manifestRepository.loadData(). When false, the foreground and
         * background handlers skip all data-dependent work.
         */
        var initialManifestLoadSuccessful = false
    }

    /**
     * attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
     * secondary dex files loadable before any setup below uses them.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Registered first so lifecycle callbacks are received for every activity.
        registerActivityLifecycleCallbacks(this)

        Fabric.with(this,
                Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(false).build()).build())

        AnalyticsManager.configure(this)
        AnalyticsManager.startSession()
        Timber.plant(CrashlyticsTree())

        // The component is built before inject(this); every @Inject field used below depends on
        // this order.
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
        appComponent.inject(this)

        // installDefaultEventBus throws if a default bus already exists, so it must run before
        // anything calls EventBus.getDefault().
        EventBus.builder().logNoSubscriberMessages(false).installDefaultEventBus()
        EventBus.getDefault().register(this)

        firebaseJobDispatcher = FirebaseJobDispatcher(GooglePlayDriver(applicationContext))

        // Runs before the manifest load, whether or not that load succeeds.
        appConfigRepository.handleAppUpgrade()

        initialManifestLoadSuccessful = manifestRepository.loadData()
        // On failure this returns before favorites migration, routing setup and bluetooth receiver
        // registration; the lifecycle callbacks then skip their data work too.
        if (!initialManifestLoadSuccessful) return

        databaseRepository.migrateDeprecatedFavorites()
        routingService.configure()
        // The receiver listens for adapter state changes, while the warning itself is shown
        // through onBluetoothEvent.
        val bluetoothReceiver = BluetoothReceiver()
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(bluetoothReceiver, filter)
    }

    /**
     * Resume records the activity as current. Destroy clears it only if it is still the current
     * one, so destroying an older activity does not wipe a newer reference.
     */
    override fun onActivityPaused(activity: Activity?) { Timber.d("Activity Paused: ${activity?.localClassName}") }
    override fun onActivityResumed(activity: Activity?) { Timber.d("Activity Resumed: ${activity?.localClassName}"); currentActivity = activity }
    override fun onActivityDestroyed(activity: Activity?) { Timber.d("Activity Destroyed: ${activity?.localClassName}"); if (currentActivity == activity) currentActivity = null }
    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) { Timber.d("Activity Instance State Saved: ${activity?.localClassName}") }
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {Timber.d("Activity Created: ${activity?.localClassName}") }

    override fun onActivityStarted(activity: Activity?) {
        Timber.d("Activity Started ($activityStartedCount): ${activity?.localClassName}")
        // The count is checked before it is incremented, so only the start that moves it from 0 to
        // 1 is a foreground entry. Example: A starts (0→1, foreground), A opens B, B starts (1→2),
        // A stops (2→1), and no edge fires.
        if (activityStartedCount == 0) {
            Timber.d("App entering foreground")
            appInForeground = true
            AnalyticsManager.startSession()

            // Only continue if the initial manifest load completed
            if (initialManifestLoadSuccessful) {
                val analyticsMap = hashMapOf(Pair("dataVersion", appConfigRepository.manifestVersion))
                AnalyticsManager.track(this, "AppStart", analyticsMap)

                // Replaces any job with the same tag, recurs until reboot and uses a 5-to-5-second
                // execution window; onActivityStopped cancels it.
                val job = firebaseJobDispatcher.newJobBuilder()
                        .setService(ConnectivityChangeService::class.java)
                        .setTag("connectivityJobTag")
                        .setRecurring(true)
                        .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                        .setReplaceCurrent(true)
                        .setTrigger(Trigger.executionWindow(5, 5))
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        .build()
                // mustSchedule throws on a scheduling failure instead of returning a result code.
                firebaseJobDispatcher.mustSchedule(job)

                versionFileRepository.performAppVersionCheck(isInitialAppStart)

                // Check if there is an updated manifest for the app language
                val manifest = manifestRepository.manifest
                val osLanguage = Locale.getDefault().language
                // Switches the data language only when the OS language differs and is supported.
                // Example: manifest "en", OS "de", with "de" supported, gives apiLanguage "de" and
                // a forced api check. With OS "fr" unsupported, apiLanguage stays "en" and the
                // regular start check runs.
                if (manifest.lang != osLanguage && manifest.supportedLanguages.contains(osLanguage)) {
                    Timber.d("OS language: $osLanguage. Data language: ${manifest.lang}")
                    SettingsUtil.apiLanguage = osLanguage
                    manifestRepository.checkForNewManifest(true, "api", "", true)
                } else {
                    SettingsUtil.apiLanguage = manifest.lang
                    manifestRepository.checkForNewManifest(isInitialAppStart, "start", "")
                }

                // Register the token with the server if a previous registration did not succeed
                var pushRegistrationSuccessful = sharedPreferences.getBoolean("pushRegistrationSuccessful", false)
                // The token can be null until Firebase issues one. In that case registration is
                // skipped now and tried again on a later foreground entry while the preference is
                // still false.
                val firebaseToken = FirebaseInstanceId.getInstance().token
                if (firebaseToken != null && !pushRegistrationSuccessful) {
                    pushRepository.sendRegistrationToServer(firebaseToken)
                }

                // Check for internet connectivity
                if (isInitialAppStart) { networkService.checkConnectivity(0L) }
                else { networkService.startInternetCheckTimer() }

                basePresenter.purgeStaleParkingSpot()

                // Starts the native location service and reconfigures routing on every foreground
                // entry; this pairs with stopNativeLocationService on the background edge.
                restartAllServices()
            }
        }
        activityStartedCount++
    }

    override fun onActivityStopped(activity: Activity?) {
        // Decremented before the check, mirroring onActivityStarted, so the stop that brings the
        // count to 0 marks entry into the background.
        activityStartedCount--
        Timber.d("Activity Stopped ($activityStartedCount): ${activity?.localClassName}")
        if (activityStartedCount == 0) {
            Timber.d("App entering background")
            appInForeground = false
            // Cleared here so every later foreground entry is treated as a return rather than the
            // initial start.
            isInitialAppStart = false
            if (initialManifestLoadSuccessful) {
                basePresenter.stopNativeLocationService()
                networkService.stopInternetCheckTimer()
                firebaseJobDispatcher.cancelAll()

                // reloadData finishes activities, so skipping it while the not-supported dialog is
                // up avoids finishing the activity that hosts it.
                if (notSupportedDialog?.isShowing != true) { // Perform these actions only if the not supported dialog is not showing
                    if (manifestRepository.checkForManifestRestart()) reloadData() // Reload the app data if a manifest restart is needed
                }

                // Runs on every background entry once data is loaded, after the restart check.
                searchRepository.clearOnlineCache()
            }

            // Tracked even when the initial manifest load failed, unlike the AppStart event.
            AnalyticsManager.track(this, "AppStop")
        }
    }

    /**
     * New data event. Called from background thread. Shows any necessary prompts to the user on the main thread. Background thread will pause until a suitable activity is available
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onNewDataEvent(newDataEvent: NewDataEvent) {
        // Runs on an EventBus ASYNC pool thread, so the polling loop below blocks only that thread
        // and not the UI.
        Timber.d("Notification: New Data Event of type: ${newDataEvent.type}")

        // Return immediately if the current not supported dialog is showing
        if (notSupportedDialog?.isShowing == true) return

        // Polls every 100 ms until three things hold: there is a current activity that is not a
        // startup screen, the permission dialog has been dismissed, and no other new-data dialog
        // is showing. appNotSupported ignores the last condition so it can appear over whatever is
        // shown.
        while (currentActivity == null || currentActivity is StartupActivity || currentActivity is QuickStartActivity || !MainActivity.permissionDialogDismissed || (isNewDataDialogShowing && newDataEvent.type != "appNotSupported")) Thread.sleep(100)

        // currentActivity is read again because it can change between the loop exit and here; the
        // dialog is built and shown on that activity's UI thread.
        currentActivity?.let { activity ->
            activity.runOnUiThread {
                val dialogBuilder = AlertDialog.Builder(activity)
                when (newDataEvent.type) {
                    "appNotSupported" -> {
                        // Any earlier not-supported dialog is dismissed before its reference is
                        // replaced, so only one stays on screen.
                        notSupportedDialog?.dismiss()
                        notSupportedDialog = dialogBuilder
                                .setTitle(R.string.app_upgrade_required)
                                .setMessage(newDataEvent.message)
                                .setPositiveButton(R.string.go_to_store) { _, _ -> ActionHandler.launchUri(activity, appConfigRepository.config.appGooglePlayUrl) }
                                .setCancelable(false)
                                .setOnDismissListener { isNewDataDialogShowing = false }
                                .create()
                        showDialog(activity, notSupportedDialog)
                        // The flag is set after showing and cleared by the dismiss listener, which
                        // is why the wait loop in other events holds while this dialog is up.
                        isNewDataDialogShowing = true
                        notSupportedDialog?.setCanceledOnTouchOutside(false)
                    }
                    "appEndOfLife" -> {
                        // Holds a System.currentTimeMillis() value written below, or 0 when the
                        // dialog has never been shown.
                        val lastEolDialogDate = sharedPreferences.getLong("eolDialogLastShown", 0L)
                        // Determine if this is the initial app start or the last dialog was shown over a day ago. Ensure eol dialog is only shown once a day
                        if (isInitialAppStart || DateUtil.greaterThanDuration(lastEolDialogDate, 1440L)) {
                            val upgradeDialog = dialogBuilder
                                    .setTitle(R.string.app_upgrade_recommended)
                                    .setMessage(newDataEvent.message)
                                    .setPositiveButton(R.string.go_to_store) { dialog, _ ->
                                        ActionHandler.launchUri(activity, appConfigRepository.config.appGooglePlayUrl)
                                        dialog.dismiss()
                                    }
                                    .setNegativeButton(R.string.ok, null)
                                    .setOnDismissListener { isNewDataDialogShowing = false }
                                    .create()
                            showDialog(activity, upgradeDialog)
                            isNewDataDialogShowing = true

                            // The timestamp is written only when the dialog is actually shown, so
                            // skipped events do not delay the next showing.
                            val editor =  sharedPreferences.edit()
                            editor.putLong("eolDialogLastShown", System.currentTimeMillis())
                            editor.apply()
                        }
                    }
                    "forceUpdate" -> {
                        // Any forceDownload progress dialog is dismissed before this restart
                        // prompt replaces it.
                        forceDownloadDialog?.dismiss()
                        val defaultTitle = getString(R.string.data_updates_downloaded)
                        // A blank event message falls back to the default title string.
                        val forceUpdateDialog = dialogBuilder
                                .setTitle(if (newDataEvent.message.isNotBlank()) newDataEvent.message else defaultTitle)
                                .setMessage(R.string.app_restart_required)
                                .setPositiveButton(R.string.restart_now) { dialog, _ ->
                                    dialog.dismiss()
                                   restartApp()
                                }
                                .setCancelable(false)
                                .setOnDismissListener { isNewDataDialogShowing = false }
                                .create()
                        forceUpdateDialog.setCanceledOnTouchOutside(false)
                        showDialog(activity, forceUpdateDialog)
                        isNewDataDialogShowing = true
                    }
                    "softUpdate" -> {
                        // The negative button has no handler, so "restart later" only dismisses
                        // the dialog and, through the listener, clears the showing flag.
                        val softUpdateDialog = dialogBuilder
                                .setTitle(R.string.new_data)
                                .setMessage(R.string.new_data_available)
                                .setPositiveButton(R.string.restart_now) { dialog, _ ->
                                    dialog.dismiss()
                                    restartApp()
                                }
                                .setNegativeButton(R.string.restart_later, null)
                                .setOnDismissListener { isNewDataDialogShowing = false }
                                .create()
                        showDialog(activity, softUpdateDialog)
                        isNewDataDialogShowing = true
                    }
                    "forceDownload" -> {
                        // Unlike the other types, this dialog has no buttons and never sets
                        // isNewDataDialogShowing. It stays up until another path dismisses
                        // forceDownloadDialog, such as the forceUpdate branch.
                        forceDownloadDialog = dialogBuilder
                                .setTitle(R.string.downloading_data)
                                .setMessage(R.string.please_wait)
                                .setCancelable(false)
                                .create()
                        showDialog(activity, forceDownloadDialog)
                        forceDownloadDialog?.setCanceledOnTouchOutside(false)

                        // Check for new manifest
                        if (newDataEvent.checkManifest) {
                            // Resets the API service before forcing a manifest check from the api
                            // source.
                            restClient.setApiService()
                            manifestRepository.checkForNewManifest(true, "api", "")
                        }
                    }
                }
            }
        }
    }

    /**
     * Manifest error event. Called from background thread. Handles the error as a fatal manifest error
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onManifestErrorEvent(manifestErrorEvent: ManifestErrorEvent) {
        // Every manifest error is handled as fatal, whatever the event carries.
        handleFatalManifestError()
    }

    /**
     * Bluetooth event. Called from background thread. Shows or dismisses the bluetooth warning on the main thread. Background thread will pause if there is no activity
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onBluetoothEvent(bluetoothEvent: BluetoothEvent) {
        Timber.d("Bluetooth event. Show warning: ${bluetoothEvent.shouldShowWarning}")

        // Waits in 100 ms steps on the async thread until some activity has resumed; unlike
        // onNewDataEvent, there are no screen-type conditions here.
        while (currentActivity == null) { Thread.sleep(100) }

        currentActivity?.let { activity ->
            activity.runOnUiThread {
                if (bluetoothEvent.shouldShowWarning) {
                     // An earlier warning is dismissed first, so at most one is shown and a later
                     // "hide" event dismisses the one that is up.
                     bluetoothDialog?.dismiss()
                     // Not cancelable, so the warning stays until a later event with
                     // shouldShowWarning false dismisses it.
                     bluetoothDialog = AlertDialog.Builder(activity)
                            .setTitle(R.string.bluetooth_required)
                            .setMessage(R.string.bluetooth_requried_msg)
                            .setCancelable(false)
                            .create()
                    showDialog(activity, bluetoothDialog)
                    bluetoothDialog?.setCanceledOnTouchOutside(false)
                } else if (bluetoothDialog?.isShowing == true){
                    bluetoothDialog?.dismiss()
                }

            }
        }
    }


    /**
     * Fatal manifest error. Log error and redirect to the error screen
     */
    private fun handleFatalManifestError() {
        // Reached from onManifestErrorEvent, and from reloadData and restartApp whenever loadData
        // fails.
        Timber.d("handleFatalManifestError")
        AnalyticsManager.track(this,"AppInitFail", hashMapOf(Pair("error", "Unable to load data")), false)
        ActionHandler.navigateToErrorScreen(this)
    }

    /**
     * Called when the app is entering the background and a manifest restart is needed. Finishes the current activities and reloads the manifest data
     */
    private fun reloadData() {
        Timber.d("reloadData: start")

        // The location service is stopped before activities are finished and the data reloaded;
        // the next foreground entry starts it again through restartAllServices.
        stopAllServices()
        // finishAffinity closes the current activity and those below it in the same task.
        currentActivity?.finishAffinity()
        // Runs on the calling thread, which is the main thread when reached from
        // onActivityStopped.
        if (!manifestRepository.loadData()) handleFatalManifestError()

        Timber.d("reloadData: complete")
    }

    /**
     * Called when all data needs to be reloaded and the app restarted
     */

    fun restartApp() {
        // Callable from any thread. The dialog is posted to the current activity's UI thread, and
        // the reload is posted to the main looper.
        Timber.d("restartApp: start")

        stopAllServices()

        // With no current activity no restarting dialog is shown, but the reload below still runs.
        currentActivity?.let { activity ->
            activity.runOnUiThread {
                // Reuses the parking dialog layout and hides its message, image and button, so
                // only the restarting title shows.
                appRestartDialog = Dialog(activity, R.style.DialogTheme)
                appRestartDialog?.setContentView(R.layout.view_parking_dialog)
                appRestartDialog?.dialogMessage?.isVisible = false
                appRestartDialog?.dialogImage?.isVisible = false
                appRestartDialog?.primaryButton?.isVisible = false
                appRestartDialog?.dialogTitle?.text = getString(R.string.restarting)
                showDialog(activity, appRestartDialog)
            }
        }

        // Reload the manifest after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the main thread 250 ms after restartApp queued it.
            val success = manifestRepository.loadData()
            // Dismissed before branching, so it closes whether the load succeeded or failed.
            appRestartDialog?.dismiss()
            if (!success) { handleFatalManifestError() }
            else {
                // After the restart, services are started again and a version check runs as it
                // does on an initial start.
                ActionHandler.restartApplication(applicationContext)
                restartAllServices()
                versionFileRepository.performAppVersionCheck(true)

                Timber.d("restartApp: complete")
            }
        }, 250)

    }

    /**
     * Paired with restartAllServices; only the native location service is stopped here, while
     * routing stays configured.
     */
    private fun stopAllServices() {
        basePresenter.stopNativeLocationService()
    }

    private fun restartAllServices() {
        basePresenter.startNativeLocationService()
        routingService.configure()
    }

    /**
     * Shows nothing on a finishing activity and ignores a null dialog.
     */
    fun showDialog(activity: Activity, dialog: Dialog?) {
        if (!activity.isFinishing && dialog != null)
            dialog.show()
    }
}
