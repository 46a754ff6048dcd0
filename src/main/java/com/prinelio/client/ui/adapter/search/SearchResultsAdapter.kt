/*
 * Turns a mixed list of search items into one scrolling list with sticky section headers.
 * getItemViewType reads each item's own view type, onCreateViewHolder picks a layout for it, and
 * onBindViewHolder casts the item back according to the holder's class. The StickyHeaderInterface
 * methods let the header decoration walk backwards through the same searchResults list to find and
 * fill the header that sits above any row. setResults swaps that list and redraws every row, so it
 * is the one way to change what is shown.
 */
package com.prinelio.client.ui.adapter.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.prinelio.client.R
import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.PlaceGroup
import com.prinelio.client.data.domain.SearchShortcuts
import com.prinelio.client.ui.physiciandetail.PhysicianDetailActivity
import com.prinelio.client.ui.search.ClosestPlaceActivity
import com.prinelio.client.ui.widget.HeaderItemDecoration
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.ImageUtil
import com.prinelio.client.util.isNotNullOrEmpty

import timber.log.Timber

/**
 * searchResults is the single source for counts, view types, binding and header lookup, so any
 * position passed to these methods must be within its bounds.
 */
class SearchResultsAdapter(private var searchResults: List<SearchListViewItem>, private val searchResultsListener: SearchResultsListener) : BaseSearchAdapter(),
        HeaderItemDecoration.StickyHeaderInterface {

    /**
     * Holds the image and name views shared by result rows; it is open so PhysicianViewHolder can
     * add its own views on top.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val resultImage: ImageView = itemView.findViewById(R.id.resultImage)
        val resultName: TextView = itemView.findViewById(R.id.resultName)
    }

    /**
     * Single places and place groups share one layout and holder, and onBindViewHolder tells them
     * apart. Any view type not matched below falls through to the see-more layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            SearchListViewItem.HEADER_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_search_results_header, parent, false)
                return HeaderViewHolder(view)
            }
            SearchListViewItem.PLACE_VIEW_TYPE, SearchListViewItem.PLACE_GROUP_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_place_result_item, parent, false)
                return PlaceViewHolder(view)
            }
            SearchListViewItem.PHYSICIAN_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_physician_result_item, parent, false)
                return PhysicianViewHolder(view)
            }
            SearchListViewItem.MESSAGE_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_search_message, parent, false)
                return SearchMessageViewHolder(view)
            }
            SearchListViewItem.SHORTCUT_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_search_shortcuts, parent, false)
                return ShortcutViewHolder(view)
            }
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_see_more, parent, false)
        return SeeMoreViewHolder(view)
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }

    /**
     * Shows a fixed icon and a string resource for rows that carry a message instead of a result.
     */
    class SearchMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val searchMessageIcon: ImageView = itemView.findViewById(R.id.searchMessageIcon)
        val searchMessageText: TextView = itemView.findViewById(R.id.searchMessageText)
    }

    class SeeMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Physician row: adds rating, specialties, practices and one optional action button to the
     * base name and image.
     */
    class PhysicianViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val physicianRating: AppCompatRatingBar = itemView.findViewById(R.id.physicianRating)
        val physicianRatingText: TextView = itemView.findViewById(R.id.physicianRatingText)
        val physicianSpecialitiesText: TextView = itemView.findViewById(R.id.physicianSpecialitiesText)
        val physicianPractices: TextView = itemView.findViewById(R.id.physicianPractices)
        val physicianActionContainer: LinearLayout = itemView.findViewById(R.id.physicianActionContainer)
        val physicianActionIcon: ImageView = itemView.findViewById(R.id.physicianActionIcon)
        val physicianActionTitle: TextView = itemView.findViewById(R.id.physicianActionTitle)

        /**
         * Runs once per holder, not per bind, so the tint survives recycling. The cast requires
         * the rating bar's progress drawable to be a LayerDrawable with at least three layers.
         */
        init {
            val drawable = physicianRating.progressDrawable as LayerDrawable
            val color = ContextCompat.getColor(itemView.context, R.color.physician_result_rating_stars_bg)

            drawable.getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

            // star colors
            drawable.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            drawable.getDrawable(1).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

    }

    /**
     * Holds two nested horizontal lists, one for on-site shortcuts and one for off-site shortcuts.
     */
    class ShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val onSiteShortcuts: RecyclerView = itemView.findViewById(R.id.onSiteShortcuts)
        val offSiteShortcuts: RecyclerView = itemView.findViewById(R.id.offSiteShortcuts)

    }

    override fun getItemViewType(position: Int): Int {
        return searchResults[position].getSearchListViewType()
    }

    /**
     * Holders are recycled, so each branch sets again every visibility and click listener it
     * touches. Header, message and shortcut rows clear the item click listener, so a previous
     * physician or place binding cannot fire from them.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                holder.itemView.setOnClickListener(null)
                setHeader(searchResults[position] as AdapterHeader, holder)
            }
            is PhysicianViewHolder -> {
                val physician = searchResults[position] as Physician
                val context = holder.itemView.context
                ImageUtil.setResultImage(context, holder.resultImage, physician)
                holder.resultName.text = physician.firstName + " " + physician.lastName
                // A null, zero or negative rating hides both the stars and the count, so unrated
                // physicians show no empty stars.
                if (physician.rating != null && physician.rating > 0) {
                    holder.physicianRating.visibility = View.VISIBLE
                    holder.physicianRatingText.visibility = View.VISIBLE
                    holder.physicianRating.rating = physician.rating
                    holder.physicianRatingText.text = physician.ratingCount.toString()
                } else {
                    holder.physicianRating.visibility = View.GONE
                    holder.physicianRatingText.visibility = View.GONE
                }

                if (physician.specialties.isNotNullOrEmpty()) {
                    holder.physicianSpecialitiesText.visibility = View.VISIBLE
                    // Specialties are joined with a comma and a space; for example, [Cardiology,
                    // Surgery] gives "Cardiology, Surgery".
                    holder.physicianSpecialitiesText.text = physician.specialties!!.joinToString(", ")
                } else {
                    holder.physicianSpecialitiesText.visibility = View.GONE
                }

                if (physician.practices.isNotNullOrEmpty()) {
                    holder.physicianPractices.visibility = View.VISIBLE
                    val practices = physician.practices
                    // The first name gets no prefix and each later one gets ", ". For example,
                    // practices named A, B, C give "A" + ", B" + ", C" = "A, B, C".
                    holder.physicianPractices.text = practices.mapIndexed { index, practice -> (if (index > 0) ", " else "") + practice.name }.joinToString("")
                } else {
                    holder.physicianPractices.visibility = View.GONE
                }

                // Shown when the physician has list-view actions; the first of them is used
                var actionLink: ActionLink? = null
                if (physician.actionsInListView.isNotEmpty()) {
                    actionLink = physician.actionsInListView[0]
                }
                if (actionLink != null) {
                    holder.physicianActionContainer.visibility = View.VISIBLE
                    Glide.with(holder.itemView.context).load(actionLink.iconImageUrl).into(holder.physicianActionIcon)
                    holder.physicianActionTitle.text = actionLink.shortLabel
                    holder.physicianActionContainer.setOnClickListener {
                        ActionHandler.route(holder.itemView.context, actionLink)
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the action slot's space, so rows line up
                    // whether or not they have an action.
                    holder.physicianActionContainer.visibility = View.INVISIBLE
                }

                // Opens the physician detail screen with the id under "physicianId", then logs the
                // selection with its favorite state. The reported position is the one captured
                // when the row was bound.
                holder.itemView.setOnClickListener {
                    Timber.d("Physician Clicked")
                    val intent = Intent(holder.itemView.context, PhysicianDetailActivity::class.java)
                    intent.putExtra("physicianId", physician.id)
                    holder.itemView.context.startActivity(intent)

                    val isFavorite = databaseRepository.isFavorite(physician)
                    AnalyticsManager.trackSearchResultSelection(holder.itemView.context, "doctor",
                            physician.name, physician.id, isFavorite, position)
                }
            }
            is PlaceViewHolder -> {
                // This holder serves two view types, so the item's type is read again to choose
                // how to bind it.
                when (searchResults[position].getSearchListViewType()) {
                    // single place
                    SearchListViewItem.PLACE_VIEW_TYPE -> {
                        val place = searchResults[position] as Place
                        setPlace(holder, place)
                        holder.itemView.setOnClickListener {
                            Timber.d("Place Clicked")
                            ActionHandler.navigateToPlaceDetail(holder.itemView.context, place.id)

                            val isFavorite = databaseRepository.isFavorite(place)
                            AnalyticsManager.trackSearchResultSelection(holder.itemView.context,
                                    "place", place.name, place.id, isFavorite, position)
                        }
                    }
                    // group of places, showing the closest one
                    SearchListViewItem.PLACE_GROUP_VIEW_TYPE -> {
                        val placeGroup = searchResults[position] as PlaceGroup
                        // The first entry is shown as the closest place, so a group must hold at
                        // least one result.
                        val closestPlace = placeGroup.results[0]
                        val siteName = getSiteName(closestPlace)
                        setPlace(holder, closestPlace)

                        // The navigation container slides in again on every bind of a group row.
                        val slideIn = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.pull_in_right)
                        holder.placeGroupNavContainer.startAnimation(slideIn)
                        holder.placeGroupNavContainer.visibility = View.VISIBLE
                        val lp = holder.placeResultDetailContainer.layoutParams as RelativeLayout.LayoutParams

                        // Reserves space at the end of the details for the navigation container,
                        // so the text does not run underneath it.
                        lp.marginEnd = (holder.itemView.context.resources.getDimensionPixelSize(R.dimen.lets_go_container_width))

                        // With one place there is nothing more to list, so the button is hidden.
                        // Otherwise the whole result list is passed to ClosestPlaceActivity under
                        // "closestPlaces".
                        if (placeGroup.results.size == 1) {
                            holder.moreButton.visibility = View.GONE
                        } else {
                            holder.moreButton.setOnClickListener {
                                val intent = Intent(holder.itemView.context, ClosestPlaceActivity::class.java)
                                intent.putParcelableArrayListExtra("closestPlaces", placeGroup.results)
                                holder.itemView.context.startActivity(intent)
                            }
                        }
                        setClosestPlaceNavigation(holder, closestPlace, siteName)
                    }
                }
            }
            is SearchMessageViewHolder -> {
                // Forces the row visible, since a recycled holder may have been hidden.
                holder.itemView.visibility = View.VISIBLE
                holder.itemView.setOnClickListener(null)
                val message = searchResults[position] as SearchResultMessage
                holder.searchMessageIcon.setImageResource(message.messageIconResourceId)
                holder.searchMessageText.text = holder.itemView.context.resources.getString(message.messageStringResourceId)
            }
            is ShortcutViewHolder -> {
                holder.itemView.setOnClickListener(null)
                val shortCuts = searchResults[position] as SearchShortcuts
                // On-site shortcuts appear only when the user is at a mapped site and there is at
                // least one shortcut. Otherwise the list is collapsed.
                if (locationRepository.isUserAtMappedSite() && shortCuts.onsite.isNotEmpty()) {
                    setShortcuts(holder.itemView.context, holder.onSiteShortcuts, shortCuts.onsite)
                } else {
                    holder.onSiteShortcuts.visibility = View.GONE
                }
                if (shortCuts.offsite.isNotEmpty()) {
                    setShortcuts(holder.itemView.context, holder.offSiteShortcuts, shortCuts.offsite)
                } else {
                    holder.offSiteShortcuts.visibility = View.GONE
                }
            }
            is SeeMoreViewHolder -> {
                // See-more rows do not navigate by themselves; they hand the item to the listener
                // supplied in the constructor.
                val seeMoreItem = searchResults[position] as SeeMoreItem
                holder.itemView.setOnClickListener {
                    searchResultsListener.onHeaderClicked(seeMoreItem)
                }
            }
        }
    }

    /**
     * Scans backwards from the given row and returns the nearest row that is a header, including
     * the row itself. For example, with headers at 0 and 5, row 7 checks 7, 6 and 5 and returns 5,
     * while row 3 returns 0. It returns null only if no header appears at or above the row.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int? {

        var currentPosition = itemPosition

        do {
            //The position gets decremented by one at every iteration. If it becomes negative no header was found.
            if (isHeader(currentPosition)) {
                return currentPosition
            }
            currentPosition -= 1
        } while (currentPosition >= 0)

        //No top header found
        return null
    }

    /**
     * A title resource id, if present, wins over the plain title text.
     */
    override fun bindHeaderData(header: View, headerPosition: Int) {
        val headerItem = searchResults[headerPosition] as AdapterHeader

        header.findViewById<TextView>(R.id.headerTitle).text = headerItem.titleResId?.let {
            header.context.getString(it)
        } ?: headerItem.title
    }

    /**
     * Any item implementing AdapterHeader counts as a header, whatever its view type.
     */
    override fun isHeader(itemPosition: Int): Boolean {
        return searchResults[itemPosition] is AdapterHeader
    }

    /**
     * The list reference is replaced without diffing, so every row is rebound and no item
     * animations run.
     */
    fun setResults(searchResults: List<SearchListViewItem>) {
        this.searchResults = searchResults
        notifyDataSetChanged()
    }

    /**
     * Reuses the nested adapter when one exists, which must be a SearchShortcutsAdapter for the
     * cast to hold. On first use it creates a horizontal layout manager and adapter. Visibility is
     * restored at the end because an earlier bind may have collapsed the list.
     */
    private fun setShortcuts(context: Context, shortcutsView: RecyclerView, shortcuts: List<ActionLink>) {
        val shortCutsAdapter = shortcutsView.adapter
        if (shortCutsAdapter != null) {
            (shortCutsAdapter as SearchShortcutsAdapter).setShortcuts(shortcuts)
        } else {
            shortcutsView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            shortcutsView.adapter = SearchShortcutsAdapter(shortcuts)
        }
        shortcutsView.visibility = View.VISIBLE
    }

    /**
     * headerView must be set before the decoration asks for it. Otherwise the assertion throws.
     */
    override fun getStickyHeaderView(): View {
        return headerView!!
    }

    /**
     * In this adapter it is called only from see-more rows, with the clicked SeeMoreItem.
     */
    interface SearchResultsListener {
        fun onHeaderClicked(seeMoreItem: SeeMoreItem)
    }
}
