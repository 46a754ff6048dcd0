/*
 * Debug screen that shows the user's location details and offers developer switches stored in
 * SettingsUtil. The injected DebugPresenter is attached in onCreate and detached in onDestroy. In
 * between, onViewCreated asks it for location data, which comes back through the three set
 * methods. Each switch is first set from the current setting and then given a listener that writes
 * changes back. One button opens PcapSettingsFragment in the activity's container.
 */
package com.prinelio.client.ui.debug

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.util.SettingsUtil
import javax.inject.Inject

class DebugFragment : Fragment(), DebugContract.View {

    @Inject
    lateinit var debugPresenter: DebugPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run before takeView, because debugPresenter is lateinit and reading it
        // earlier would throw.
        GZApplication.appComponent.inject(this)

        debugPresenter.takeView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_debug, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called here, after the view exists, because the set methods the presenter calls read
        // getView()!! and would throw if the view were not yet created.
        debugPresenter.fetchSettings()

        val disableIpsSwitch = getView()!!.findViewById<SwitchCompat>(R.id.disableIpsSwitch)
        // The listener below stores isIpsEnabled = !isChecked, so this switch is checked when IPS
        // is disabled.
        disableIpsSwitch.isChecked = !SettingsUtil.isIpsEnabled

        val enablePathCaptureSwitch = getView()!!.findViewById<SwitchCompat>(R.id.enablePathCaptureSwitch)
        enablePathCaptureSwitch.isChecked = SettingsUtil.isPathCaptureEnabled

        val enableDevUrlSwitch = getView()!!.findViewById<SwitchCompat>(R.id.enableDevUrlSwitch)
        enableDevUrlSwitch.isChecked = SettingsUtil.isDevMode

        val forcePcapRestartSwitch = getView()!!.findViewById<SwitchCompat>(R.id.forcePcapRestartSwitch)
        forcePcapRestartSwitch.isChecked = SettingsUtil.shouldForcePcapRestart

        // Listeners are attached only after the initial isChecked values are set above, so
        // restoring the switch states does not write back to SettingsUtil.
        getView()!!.findViewById<SwitchCompat>(R.id.disableIpsSwitch).setOnCheckedChangeListener { _, isChecked ->
            SettingsUtil.isIpsEnabled = !isChecked
        }

        getView()!!.findViewById<SwitchCompat>(R.id.enablePathCaptureSwitch).setOnCheckedChangeListener { _, isChecked ->
            SettingsUtil.isPathCaptureEnabled = isChecked
        }

        getView()!!.findViewById<SwitchCompat>(R.id.enableDevUrlSwitch).setOnCheckedChangeListener { _, isChecked ->
            SettingsUtil.isDevMode = isChecked
        }

        getView()!!.findViewById<SwitchCompat>(R.id.forcePcapRestartSwitch).setOnCheckedChangeListener { _, isChecked ->
            SettingsUtil.shouldForcePcapRestart = isChecked
        }

        // Throws an uncaught exception on click, which crashes the app on purpose.
        getView()!!.findViewById<Button>(R.id.crashAppButton).setOnClickListener {
            throw Exception("This is a test crash, for debugging purposes")
        }

        getView()!!.findViewById<Button>(R.id.changePcapsButton).setOnClickListener {
            // fragmentManager is null when the fragment is not attached, and in that case the
            // click does nothing.
            fragmentManager?.let { fragManager ->
                val newFragment = PcapSettingsFragment()
                val transaction = fragManager.beginTransaction()
                // Adding the transaction to the back stack lets Back return to this debug screen,
                // playing the reverse animations.
                transaction
                        .setCustomAnimations(
                                R.anim.pull_in_right,
                                R.anim.push_out_left,
                                R.anim.pull_in_left,
                                R.anim.push_out_right
                        )
                        .replace(R.id.debugFragmentContainer, newFragment)
                        .addToBackStack(null)
                        .commit()
            }
        }
    }

    override fun onDestroy() {
        debugPresenter.dropView()
        super.onDestroy()
    }

    override fun setCoreLocationInfo(coreLatitude: Double, coreLongitude: Double, accuracy: Float, distanceFromSR: Double, distanceFromECH: Double) {
        val coreLocationView = getView()!!.findViewById<TextView>(R.id.coreLocationText)
        // Called only when the presenter finds a valid core location, so these views keep their
        // layout text otherwise.
        coreLocationView.text = String.format(getString(R.string.core_location_info), coreLatitude, coreLongitude)

        val coreAccuracyView = getView()!!.findViewById<TextView>(R.id.coreAccuracyText)
        coreAccuracyView.text = String.format(getString(R.string.core_accuracy_info), accuracy)

        val distanceToSrView = getView()!!.findViewById<TextView>(R.id.distanceToSrText)
        distanceToSrView.text = String.format(getString(R.string.distance_to_sr_info), distanceFromSR)

        val distanceToEchView = getView()!!.findViewById<TextView>(R.id.distanceToECHText)
        distanceToEchView.text = String.format(getString(R.string.distance_to_ech_info), distanceFromECH)

    }

    override fun setIndoorLocationInfo(x: Float, y: Float) {
        val indoorLocationView = getView()!!.findViewById<TextView>(R.id.indoorLocationText)
        // Called only when the location reports validIPS, with the raw x and y values.
        indoorLocationView.text = String.format(getString(R.string.indoor_location_info), x, y)
    }

    override fun setIsOffSite(offSite: Boolean) {
        val isOffSiteView = getView()!!.findViewById<TextView>(R.id.isOffSiteText)
        // Unlike the other two setters, this one runs on every fetchSettings call.
        isOffSiteView.text = String.format(getString(R.string.is_offsite_info), offSite)
    }
}
