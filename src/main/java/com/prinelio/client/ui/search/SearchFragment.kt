/*
 * Runs a search screen: a text field, a result list and, for physician searches, filters for
 * specialty, language, location and distance. Text edits and filter changes go through
 * shouldPerformSearch(query). If the query or any filter is non-blank, a search is scheduled one
 * second later on a Handler and sent to the presenter method that matches searchType. Otherwise
 * the presenter is asked for its default list. The presenter calls back through the
 * SearchContract.View methods (showResults, setInitialScreen, setFilter and the fetch getters).
 * The searchPresenter injection in onCreate must happen before any setter or callback here touches
 * the presenter.
 */
package com.prinelio.client.ui.search

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatSeekBar
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.event.SearchEvent
import com.prinelio.client.ui.adapter.search.SearchListViewItem
import com.prinelio.client.ui.adapter.search.SearchResultsAdapter
import com.prinelio.client.ui.adapter.search.SeeMoreItem
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.debug.DebugActivity
import com.prinelio.client.ui.widget.HeaderItemDecoration
import com.prinelio.client.ui.widget.HidingScrollListener
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.hideKeyboard
import com.prinelio.client.util.showKeyboard
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import javax.inject.Inject

/**
 * Open with protected open hooks (list setup, list update, location dialog, blank search) that
 * subclasses can override. It also receives header clicks from SearchResultsAdapter through
 * SearchResultsListener.
 */
open class SearchFragment : Fragment(), SearchContract.View, SearchResultsAdapter.SearchResultsListener {

    /**
     * Each assignment is pushed to the presenter, so it needs searchPresenter injected first; the
     * value also picks the presenter call in startSearchTimer and the analytics context.
     */
    protected var searchType = ""
        set(value) {
            field = value
            searchPresenter.setSearchType(value)
        }

    /**
     * Null until the first performSearch; holds the pending delayed search so that later edits,
     * the clear button and onDestroy can cancel it.
     */
    private var searchHandler: Handler? = null
    /**
     * Part of the view contract: set to true whenever a search is started and to false on a blank
     * search.
     */
    @Volatile override var shouldReturnResults = true
    /**
     * Guard read by performSearch. onSearchEvent sets it to false around a setText so that the
     * TextWatcher does not schedule a search; it is separate from the shouldPerformSearch(query)
     * function.
     */
    private var shouldPerformSearch = true
    private var initialQuery = ""

    /**
     * Forwarded to the presenter on every assignment; for "placeGroup" searches it is taken from
     * the searchQuery argument or a SearchEvent.
     */
    private var selectedGroupId = ""
        set(value) {
            field = value
            searchPresenter.setSelectedGroupId(field)
        }

    /* Physician search filters */
    private var selectedSpecialty = ""
    private var selectedLanguage = ""
    private var selectedLocation = ""
    private var selectedDistance = ""

    @Inject lateinit var sharedPreferences: SharedPreferences
    @Inject lateinit var searchPresenter: SearchPresenter

    /**
     * Injection must come before takeView, and both before the EventBus registration that can
     * deliver onSearchEvent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GZApplication.appComponent.inject(this)
        searchPresenter.takeView(this)
        EventBus.getDefault().register(this)
        Timber.d("Saved Instance: $savedInstanceState")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The filter bar appears only when this instance is the PhysiciansSearchFragment subclass.
        requireView().findViewById<RelativeLayout>(R.id.physicianSearchFilter).visibility = if (this is PhysiciansSearchFragment) View.VISIBLE else View.GONE
        // The measured height becomes the full height that the show animation restores the input
        // container to.
        requireView().findViewById<LinearLayout>(R.id.searchInputContainer).measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val searchContainerHeight = requireView().findViewById<LinearLayout>(R.id.searchInputContainer).measuredHeight.toFloat()

        // Scrolling the list collapses the input container to zero height on hide and grows it
        // back to the measured height on show.
        requireView().findViewById<RecyclerView>(R.id.searchResultList).addOnScrollListener(object : HidingScrollListener() {
            override fun onHide() {
                hideShowSearchInput(searchContainerHeight, 0F)
            }

            override fun onShow() {
                hideShowSearchInput(0F, searchContainerHeight)
            }
        })

        // The pending delayed search is cancelled first. Clearing the text then runs
        // afterTextChanged with "", which goes to the blank path unless a filter is set.
        requireView().findViewById<ImageButton>(R.id.searchClearButton).setOnClickListener {
            searchHandler?.removeCallbacksAndMessages(null)
            requireView().findViewById<EditText>(R.id.searchInputField).setText(null)
        }

        // Returning false leaves the default editor-action handling in place; only the search
        // action hides the keyboard.
        requireView().findViewById<EditText>(R.id.searchInputField).setOnEditorActionListener { editText, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(editText)
            }
            false
        }

        requireView().findViewById<EditText>(R.id.searchInputField).addTextChangedListener(object : TextWatcher {
            // Runs for every change, including programmatic setText. For example, deleting down to
            // "" while specialty "X" is selected still searches, because a filter is non-blank.
            override fun afterTextChanged(s: Editable) {
                Timber.d("Search input: $s")
                val inputString = s.toString()
                searchPresenter.setSearchInputText(inputString)

                if (shouldPerformSearch(inputString)) {
                    shouldReturnResults = true
                    requireView().findViewById<ImageButton>(R.id.searchClearButton).visibility = View.VISIBLE
                    performSearch()
                } else {
                    requireView().findViewById<ImageButton>(R.id.searchClearButton).visibility = View.INVISIBLE
                    handleBlankSearch()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Track the start of a search
                if (start == 0 && after == 1) {
                    Timber.d("Initial search attempt")
                    AnalyticsManager.track(context, "SearchContext", mutableMapOf(
                            "context" to when (searchType) {
                                "physicians" -> "doctor"
                                "places", "placeGroup" -> "place"
                                "mapSite" -> "site"
                                else -> "search"
                            }
                    ))
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Look for search type when called from a secondary screen
        arguments?.run {
            // Focus and the keyboard are shown unless the caller passes searchFocus false, as
            // startSearchActivity does.
            if (getBoolean("searchFocus", true)) {
                requireView().findViewById<EditText>(R.id.searchInputField).requestFocus()
                showKeyboard(requireView().findViewById<EditText>(R.id.searchInputField))
            } else {
                requireView().findViewById<EditText>(R.id.searchInputField).clearFocus()
                hideKeyboard(requireView().findViewById<EditText>(R.id.searchInputField))
            }

            searchType = getString("searchType", "")
            initialQuery = getString("searchQuery", "")

            if (searchType == "placeGroup") {
                selectedGroupId = initialQuery
            } else if (initialQuery.isNotBlank()) {
                requireView().findViewById<EditText>(R.id.searchInputField).setText(initialQuery)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        checkLocationAwarenessDialog()
        context?.let {
            // Without the fine-location permission, the current-location icon is hidden and the
            // location field is disabled; both are re-checked on every resume.
            if (ActivityCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requireView().findViewById<ImageView>(R.id.currentLocationIcon).visibility = View.INVISIBLE
                requireView().findViewById<EditText>(R.id.locationInput).isEnabled = false
            } else {
                requireView().findViewById<ImageView>(R.id.currentLocationIcon).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.locationInput).isEnabled = true
            }
        }

        searchPresenter.updateSearchScreen()
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
    }

    override fun onDestroy() {
        // The view is dropped, the EventBus registration and any pending delayed search removed
        // before super.onDestroy, so no callbacks reach a destroyed fragment.
        searchHandler?.removeCallbacksAndMessages(null)
        searchPresenter.dropView()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The spinner is always stopped; an empty result list leaves the current list untouched. The
     * first non-empty results create the layout manager and adapter, and later results reuse that
     * adapter.
     */
    override fun showResults(searchResults: List<SearchListViewItem>) {
        // End spinner after data load
        toggleSearchProgress(true)

        if (searchResults.isNotEmpty()) {
            if (requireView().findViewById<RecyclerView>(R.id.searchResultList).adapter != null) {
                updateSearchList(requireView().findViewById<RecyclerView>(R.id.searchResultList).adapter!!, searchResults)
            } else {
                requireView().findViewById<RecyclerView>(R.id.searchResultList).layoutManager = LinearLayoutManager(context)
                initializeSearchList(searchResults)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A SearchActivity opened from startSearchActivity that returns RESULT_OK also closes this
        // fragment's host activity.
        if (resultCode == Activity.RESULT_OK && requestCode == SEARCH_FRAGMENT_REQUEST_CODE) {
            activity?.finish()
        }
    }

    override fun onHeaderClicked(seeMoreItem: SeeMoreItem) {
        // Only the "places" and "physicians" group types open a new search; other types are
        // ignored.
        when (seeMoreItem.groupType) {
            "places" -> startSearchActivity("places")
            "physicians" -> startSearchActivity("physicians")
        }
    }

    /**
     * In each list, index 0 is the placeholder meaning "no filter". Each spinner gets its listener
     * and is then reset to index 0.
     */
    override fun setFilter(specialties: List<String>, languagesLabel: List<String>) {
        setSpinnerAdapter(specialties, requireView().findViewById(R.id.specialtyList))
        requireView().findViewById<AppCompatSpinner>(R.id.specialtyList).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Index 0 clears the specialty, restyles the shown text as a placeholder and stops
                // the spinner; any other index takes the list value. handleFilterAction then
                // decides whether to search.
                selectedSpecialty = if (position == 0) {
                    setSpinnerPlaceholder(position, parent, R.string.specialty)
                    toggleSearchProgress(true)
                    ""
                } else {
                    specialties[position]
                }

                handleFilterAction()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        requireView().findViewById<AppCompatSpinner>(R.id.specialtyList).setSelection(0)

        setSpinnerAdapter(languagesLabel, requireView().findViewById(R.id.languageList))
        requireView().findViewById<AppCompatSpinner>(R.id.languageList).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedLanguage = if (position == 0) {
                    setSpinnerPlaceholder(position, parent, R.string.language)
                    ""
                } else {
                    languagesLabel[position]
                }

                handleFilterAction()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        requireView().findViewById<AppCompatSpinner>(R.id.languageList).setSelection(0)

        // The raw text is stored as the location filter. Blank text hides the clear button and
        // disables the slider, which also clears the distance.
        requireView().findViewById<EditText>(R.id.locationInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectedLocation = s.toString()
                if (selectedLocation.isNotBlank()) {
                    requireView().findViewById<ImageButton>(R.id.locationClearButton).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageButton>(R.id.locationClearButton).visibility = View.INVISIBLE
                    disableDistanceSlider()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        val yourLocationText = getString(R.string.your_location)
        // Gaining focus clears the field. On losing focus: exactly five characters enables the
        // slider and applies the filter; the "your location" text applies it; any other non-empty
        // text, such as "1234", turns red without searching; empty text applies the cleared
        // location.
        requireView().findViewById<EditText>(R.id.locationInput).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<EditText>(R.id.locationInput).setText(null)
                changeLocationInputColor(R.color.location_input_text)
                disableDistanceSlider()
            } else {
                val zipEntered = requireView().findViewById<EditText>(R.id.locationInput).text.toString()
                if (zipEntered.length == 5) {
                    changeLocationInputColor(R.color.location_input_text)
                    enableDistanceSlider()
                    handleFilterAction()
                } else if (zipEntered == yourLocationText) {
                    handleFilterAction()
                } else if (zipEntered.isNotEmpty()) {
                    changeLocationInputColor(R.color.location_input_error_text)
                } else {
                    handleFilterAction()
                }
            }
        }

        // The cleared text reaches selectedLocation through the watcher before handleFilterAction
        // reads the filters.
        requireView().findViewById<ImageButton>(R.id.locationClearButton).setOnClickListener {
            requireView().findViewById<EditText>(R.id.locationInput).setText(null)
            handleFilterAction()
        }

        requireView().findViewById<ImageView>(R.id.currentLocationIcon).setOnClickListener {
            // The "your location" string itself becomes selectedLocation through the watcher, and
            // the distance slider is enabled.
            requireView().findViewById<EditText>(R.id.locationInput).setText(yourLocationText)
            changeLocationInputColor(R.color.location_input_text)
            enableDistanceSlider()
            handleFilterAction()
        }

        // The slider stays disabled until a location is chosen; disableDistanceSlider also parks
        // it at the maximum, which means no distance limit.
        requireView().findViewById<AppCompatSeekBar>(R.id.distanceSlider).isEnabled = false
        context?.let {
            requireView().findViewById<AppCompatSeekBar>(R.id.distanceSlider).progressDrawable.setColorFilter(
                    ContextCompat.getColor(it, R.color.first_accent_color), PorterDuff.Mode.SRC_IN)
        }

        requireView().findViewById<AppCompatSeekBar>(R.id.distanceSlider).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var progress = 0
            var fromUser = true

            // Only the last progress is kept; the rounding and search happen on release in
            // onStopTrackingTouch.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                this.progress = progress
                this.fromUser = fromUser
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            @SuppressLint("SetTextI18n")
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val maxProgressValue = resources.getInteger(R.integer.max_distance_slider_value)

                // Round the progress down to a multiple of 5 when released from slide
                val newProgressValue = (progress / 5) * 5
                seekBar.progress = newProgressValue

                // If position set at the end, assume no finite mile value
                if (newProgressValue == maxProgressValue) {
                    requireView().findViewById<TextView>(R.id.distance).text = ""
                    selectedDistance = ""
                } else {
                    requireView().findViewById<TextView>(R.id.distance).text = "${(newProgressValue + 5)} ${resources.getString(R.string.miles)}"
                    selectedDistance = "${newProgressValue + 5}"
                }

                handleFilterAction()
            }
        })
    }

    /**
     * The presenter reads the current filter values and the "your location" label through these
     * getters.
     */
    override fun fetchYourLocationText() = getString(R.string.your_location)

    override fun fetchSelectedSpecialty() = selectedSpecialty

    override fun fetchSelectedLocation() = selectedLocation

    override fun fetchSelectedLanguage() = selectedLanguage

    override fun fetchSelectedDistance() = selectedDistance

    override fun launchDebugScreen() {
        startActivity(Intent(context, DebugActivity::class.java))
        // Clearing the field after opening the debug screen runs the TextWatcher's blank-search
        // path.
        requireView().findViewById<EditText>(R.id.searchInputField).setText(null)
    }

    /**
     * Uses the same create-or-update logic as showResults, but without the empty check or the
     * spinner change.
     */
    override fun setInitialScreen(listItems: List<SearchListViewItem>) {
        if (requireView().findViewById<RecyclerView>(R.id.searchResultList).adapter != null) {
            updateSearchList(requireView().findViewById<RecyclerView>(R.id.searchResultList).adapter!!, listItems)
        } else {
            requireView().findViewById<RecyclerView>(R.id.searchResultList).layoutManager = LinearLayoutManager(context)
            initializeSearchList(listItems)
        }
    }

    override fun trackSearchEvent(params: Map<String, Any?>) {
        AnalyticsManager.track(context, "Search", params)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchEvent(searchEvent: SearchEvent) {
        // For a place group, the flag makes the setText skip performSearch; the text still reaches
        // the presenter through afterTextChanged. The group id is then set and "*" is requested at
        // once, without the one-second delay.
        if (searchEvent.type == "placeGroup") {
            /* Set search input text without triggering performSearch. */
            shouldPerformSearch = false
            requireView().findViewById<EditText>(R.id.searchInputField).setText(searchEvent.query)
            shouldPerformSearch = true
            selectedGroupId = searchEvent.groupId
            searchPresenter.getPlaceGroup("*")
        } else {
            // Other event types go through the TextWatcher and the normal delayed search.
            requireView().findViewById<EditText>(R.id.searchInputField).setText(searchEvent.query)
        }
    }

    protected open fun initializeSearchList(searchResults: List<SearchListViewItem>) {
        // Called only while no adapter exists; later result sets go through updateSearchList. The
        // header decoration is tied to this same adapter instance.
        requireView().findViewById<RecyclerView>(R.id.searchResultList).adapter = SearchResultsAdapter(searchResults, this)
        requireView().findViewById<RecyclerView>(R.id.searchResultList).addItemDecoration(HeaderItemDecoration(requireView().findViewById<RecyclerView>(R.id.searchResultList).adapter as SearchResultsAdapter))
    }

    protected open fun updateSearchList(adapter: RecyclerView.Adapter<*>, searchResults: List<SearchListViewItem>) {
        (adapter as SearchResultsAdapter).setResults(searchResults)
    }

    protected open fun checkLocationAwarenessDialog() {
        (activity as BaseActivity).checkLocationAwarenessDialog()
    }

    /**
     * Marks results as unwanted, hides the spinner and asks the presenter for its default list.
     */
    protected open fun handleBlankSearch() {
        Timber.d("Handling blank search")
        shouldReturnResults = false
        toggleSearchProgress(true)
        searchPresenter.setDefaultList()
    }

    private fun hideShowSearchInput(startHeight: Float, endHeight: Float) {
        // Each animation frame writes the interpolated value into the container's layout height
        // and requests a new layout.
        requireView().findViewById<LinearLayout>(R.id.searchInputContainer).clearAnimation()
        val positionAnimator = ValueAnimator.ofFloat(startHeight, endHeight)
        positionAnimator.addUpdateListener { animation: ValueAnimator ->
            requireView().findViewById<LinearLayout>(R.id.searchInputContainer).layoutParams.height = (animation.animatedValue as Float).toInt()
            requireView().findViewById<LinearLayout>(R.id.searchInputContainer).requestLayout()
        }

        positionAnimator.duration = resources.getInteger(R.integer.animation_duration).toLong()
        // The duration comes from resources, and the acceleration factor 2 makes the change start
        // slowly and speed up.
        positionAnimator.interpolator = AccelerateInterpolator(2F)
        positionAnimator.start()
    }

    private fun handleFilterAction() {
        // Check if filter changes warrant a search
        if (shouldPerformSearch(requireView().findViewById<EditText>(R.id.searchInputField).text.toString())) {
            shouldReturnResults = true
            performSearch()
        } else {
            handleBlankSearch()
        }
    }

    private fun performSearch() {
        // Skipped while onSearchEvent is setting the text. Each call cancels the pending post, so
        // typing "abc" quickly runs only one search, one second after the last letter.
        if (shouldPerformSearch) {
            // Begin spinner for search service
            toggleSearchProgress(false)

            searchHandler?.removeCallbacksAndMessages(null)
            startSearchTimer()
        }
    }

    private fun startSearchTimer(): Boolean {
        // A new Handler is created on each call. The text is read when the post runs, not when it
        // is scheduled, and performSearch ignores the Boolean returned by postDelayed.
        searchHandler = Handler()
        return searchHandler!!.postDelayed({
            var queryString = requireView().findViewById<EditText>(R.id.searchInputField)?.text.toString()

            when (searchType) {
                "placeGroup" -> searchPresenter.getPlaceGroup(queryString)
                "physicians" -> searchPresenter.performPhysicianSearch(queryString, selectedSpecialty, selectedLocation, selectedLanguage, selectedDistance)
                "mapSite" -> searchPresenter.getMapSites(queryString)
                else -> searchPresenter.performSearch(queryString)
            }
        }, 1000)
    }

    /**
     * Whitespace counts as blank: "   " with no filters goes to handleBlankSearch.
     */
    private fun shouldPerformSearch(query: String) =
            query.isNotBlank() || selectedSpecialty.isNotBlank() || selectedLocation.isNotBlank() || selectedLanguage.isNotBlank() || selectedDistance.isNotBlank()

    private fun toggleSliderThumbColor(drawableResId: Int) {
        context?.let {
            requireView().findViewById<AppCompatSeekBar>(R.id.distanceSlider).thumb = ContextCompat.getDrawable(it, drawableResId)
        }
    }

    private fun enableDistanceSlider() {
        requireView().findViewById<AppCompatSeekBar>(R.id.distanceSlider).isEnabled = true
        toggleSliderThumbColor(R.drawable.ic_slider_thumb)
    }

    private fun disableDistanceSlider() {
        requireView().findViewById<AppCompatSeekBar>(R.id.distanceSlider).isEnabled = false
        // Progress is set to the maximum, and the distance label and filter are cleared, matching
        // the no-limit state used in onStopTrackingTouch.
        requireView().findViewById<AppCompatSeekBar>(R.id.distanceSlider).progress = resources.getInteger(R.integer.max_distance_slider_value)
        requireView().findViewById<TextView>(R.id.distance).text = ""
        selectedDistance = ""
        toggleSliderThumbColor(R.drawable.ic_slider_thumb_disabled)
    }

    /**
     * The progress bar and the search icon swap visibility: true shows the icon, false shows the
     * spinner.
     */
    protected fun toggleSearchProgress(isInvisible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.searchProgress).visibility = if (isInvisible) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.searchIcon).visibility = if (isInvisible) View.VISIBLE else View.INVISIBLE
    }

    private fun changeLocationInputColor(colorResId: Int) {
        context?.let {
            requireView().findViewById<EditText>(R.id.locationInput).setTextColor(
                    ContextCompat.getColor(it, colorResId)
            )
        }
    }

    private fun setSpinnerPlaceholder(position: Int, parent: AdapterView<*>, stringResId: Int) {
        context?.let {
            // The spinner's child at that position is the displayed view; if it does not exist,
            // the method returns without styling.
            val textView = parent.getChildAt(position) as TextView? ?: return
            textView.setTextColor(ContextCompat.getColor(it, R.color.specialty_label_text))
            textView.setText(stringResId)
        }
    }

    /**
     * The adapter is built from the full list, placeholder at index 0 included. If there is no
     * context, the spinner gets no adapter.
     */
    private fun setSpinnerAdapter(list: List<String>, spinner: AppCompatSpinner) {
        context?.let {
            val adapter = ArrayAdapter<String>(it, android.R.layout.simple_spinner_item, list)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter
        }
    }

    private fun startSearchActivity(searchType: String) {
        // The new search opens unfocused, with the current query text; its result is handled in
        // onActivityResult.
        startActivityForResult(Intent(context, SearchActivity::class.java).apply {
            putExtra("searchFocus", false)
            putExtra("searchType", searchType)
            putExtra("searchQuery", requireView().findViewById<EditText>(R.id.searchInputField).text.toString())
        }, SEARCH_FRAGMENT_REQUEST_CODE)
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise results from startSearchActivity.
         */
        private const val SEARCH_FRAGMENT_REQUEST_CODE = 0
    }
}
