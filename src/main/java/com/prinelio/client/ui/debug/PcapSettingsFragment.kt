/*
 * Lists the sites stored as mapped and opens a PCAP list screen for the one the user picks.
 * onCreate injects the presenter and attaches this fragment as its view, and onDestroy detaches
 * it. Once the layout exists, onViewCreated asks the presenter for mapped sites, and the presenter
 * calls back showSiteList to fill the list. Picking a site replaces the debug container with a
 * PcapListFragment that carries the site's ids and name.
 */
package com.prinelio.client.ui.debug

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Site
import com.prinelio.client.ui.adapter.debug.PcapSitesAdapter

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_pcap_settings.view.*

class PcapSettingsFragment : Fragment(), PcapSettingsContract.View,
        PcapSitesAdapter.PcapSitesListener {

    // Unset until inject runs in onCreate, so no method may touch it earlier.
    @Inject lateinit var pcapSettingsPresenter: PcapSettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before takeView, since the lateinit presenter is only assigned here.
        GZApplication.appComponent.inject(this)

        // Take the view
        pcapSettingsPresenter.takeView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pcap_settings, container, false)
    }

    override fun onDestroy() {
        // Drop the view
        pcapSettingsPresenter.dropView()

        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get sites that we've mapped so we can download their PCAPs
        pcapSettingsPresenter.fetchMappedSites()
    }

    // Only valid while the fragment's view exists; view!! throws otherwise.
    override fun showSiteList(sites: List<Site>) {
        view!!.siteList.layoutManager = LinearLayoutManager(context)
        view!!.siteList.adapter = PcapSitesAdapter(sites, this)
    }

    override fun onSiteSelected(site: Site) {
        // If the fragment is not attached, fragmentManager is null and the selection does nothing.
        fragmentManager?.let { fragmentManager ->
            // Show the list of PCAPs
            val pcapListFragment = PcapListFragment()

            // Add the site details to the fragment
            val args = Bundle()
            // A site with no map location is passed as mapSiteId 0.
            args.putInt("mapSiteId", site.mapLocation?.mapSiteId ?: 0)
            args.putInt("placeId", site.id)
            args.putString("placeName", site.name)
            pcapListFragment.arguments = args

            // Show the fragment
            val transaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.pull_in_right,
                            R.anim.push_out_left,
                            R.anim.pull_in_left,
                            R.anim.push_out_right)
                    .replace(R.id.debugFragmentContainer, pcapListFragment)
                    .addToBackStack(null)

            // Because the transaction is on the back stack, Back returns to the site list using
            // the last two animations.
            transaction.commit()
        }
    }
}
