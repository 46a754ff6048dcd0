/*
 * Shows one site's pcap entries in a RecyclerView and forwards user actions to an injected
 * PcapListPresenter, which answers through the View methods below. onCreate injects the presenter
 * and attaches this view, and onDestroy detaches it. onViewCreated reads the site id from the
 * arguments, starts the first fetch, and wires the swipe-refresh, clear, search and map controls.
 * Presenter work started from the UI runs in coroutines on the UI dispatcher, and each job is
 * added to coroutineJobs. setPcaps, updatePcap and showProgressDialog drive the refresh indicator.
 */
package com.prinelio.client.ui.debug

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Pcap
import com.prinelio.client.ui.adapter.debug.PcapsAdapter
import com.prinelio.client.ui.base.BaseFragment
import com.prinelio.client.util.ActionHandler

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_pcap_list.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import timber.log.Timber

/**
 * This fragment shows the list of downloaded/downloading pcap files of a site.
 */
class PcapListFragment : BaseFragment(), PcapListContract.View, PcapsAdapter.PcapsListener {

    /**
     * Assigned by the injection in onCreate, so every listener below relies on onCreate having run
     * first.
     */
    @Inject
    lateinit var pcapListPresenter: PcapListPresenter

    /**
     * Sends the whole text to filterPcaps after each edit; clearSearchField detaches it while
     * emptying the box.
     */
    private val searchTextWatcher = object : TextWatcher {
        override fun afterTextChanged(text: Editable) {
            pcapListPresenter.filterPcaps(text.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Do Nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Do Nothing
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to come before takeView, because reading the lateinit presenter earlier
        // throws.
        GZApplication.appComponent.inject(this)
        pcapListPresenter.takeView(this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pcap_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments nothing is fetched and no control is wired. A missing "mapSiteId" key
        // reads as 0.
        arguments?.let { extras ->
            val siteId = extras.getInt("mapSiteId")
            // The first load passes false, while a pull-to-refresh passes true.
            coroutineJobs.add(launch(UI) {
                // Show refresh indicator
                swipeRefreshLayout?.isRefreshing = true

                pcapListPresenter.fetchPcaps(siteId, false)
            })

            // The swipe gesture shows the indicator itself, so this handler does not set it.
            swipeRefreshLayout.setOnRefreshListener {
                Timber.d("Refreshing")
                coroutineJobs.add(launch(UI) {
                    // Clear search box text
                    clearSearchField()
                    // Call presenter fetch pcaps
                    pcapListPresenter.fetchPcaps(siteId, true)
                })
            }

            // Shows the indicator, empties the search box, then asks the presenter to clear this
            // site's downloads.
            clearButton.setOnClickListener {
                coroutineJobs.add(launch(UI) {
                    swipeRefreshLayout.isRefreshing = true

                    // Clear search box text
                    clearSearchField()

                    // Call presenter clear downloads
                    pcapListPresenter.clearDownloads(siteId)
                })
            }

            searchClearButton.setOnClickListener {
                // This goes through the watcher, so filterPcaps runs with an empty string.
                searchInputField.setText(null)
            }

            mapButton.setOnClickListener {
                // Read from the same arguments at click time. getString yields null if the key is
                // absent.
                val placeId = extras.getInt("placeId")
                val placeName = extras.getString("placeName")
                ActionHandler.routeToIndoorMap(this@PcapListFragment.context, placeId, placeName)
            }

            searchInputField.addTextChangedListener(searchTextWatcher)
            searchInputField.setHint(R.string.search)
        }
    }

    /**
     * Clears the search box text without triggering the search text watcher,
     * then hides the search clear button.
     */
    internal fun clearSearchField() {
        // Detaching first keeps filterPcaps from running on the emptied text, since refresh and
        // clear reload the list anyway.
        searchInputField.removeTextChangedListener(searchTextWatcher)
        searchInputField.setText(null)
        searchInputField.addTextChangedListener(searchTextWatcher)
        searchInputField.clearFocus()
        toggleSearchClearButton(false)
    }

    override fun onDestroy() {
        pcapListPresenter.dropView()
        super.onDestroy()

    }

    override fun setPcaps(pcaps: List<Pcap>) {
        // The first call sets up the layout manager, the single divider and the adapter. Later
        // calls only swap the adapter's data, so decorations never stack.
        pcapsList.adapter?.let {
            (it as PcapsAdapter).updatePcaps(pcaps)
        } ?: run {
            val layoutManager = LinearLayoutManager(this.context)
            val dividerItemDecoration = DividerItemDecoration(this.context, layoutManager.orientation)
            pcapsList.layoutManager = layoutManager
            pcapsList.addItemDecoration(dividerItemDecoration)

            pcapsList.adapter = PcapsAdapter(pcaps, this)
        }

        // Hides the indicator set by the first load, by clear, or by showProgressDialog.
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * This method catches the action button click of a Pcap inside the RecyclerView.
     */
    override fun onActionButtonClicked(pcap: Pcap) {
        coroutineJobs.add(launch(UI) {
            // Call the presenter
            pcapListPresenter.actionButtonClicked(pcap)
        })
    }

    /**
     * Shows the refresh indicator.
     */
    override fun showProgressDialog() {
        swipeRefreshLayout.isRefreshing = true
    }

    override fun updatePcap(pcap: Pcap) {
        (pcapsList.adapter as PcapsAdapter).updatePcap(pcap)
        swipeRefreshLayout.isRefreshing = false
    }

    override fun toggleSearchClearButton(isVisible: Boolean) {
        searchClearButton.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            // INVISIBLE keeps the button's space, so the search field does not shift when it is
            // toggled.
            View.INVISIBLE
        }
    }
}
