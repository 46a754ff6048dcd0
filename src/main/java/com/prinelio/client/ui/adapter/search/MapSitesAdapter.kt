/*
 * Feeds a mixed search list of headers, message entries and places to a RecyclerView and gives
 * HeaderItemDecoration the data for its sticky header. getItemViewType reads each item's own view
 * type, onCreateViewHolder picks a layout from it, and onBindViewHolder casts the item to match
 * the holder class, so an item's type and class must agree. Site rows also fill a nested list of
 * grouped places looked up in databaseRepository. setResults swaps the whole list and redraws
 * every row.
 */
package com.prinelio.client.ui.adapter.search

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.prinelio.client.R
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.ui.widget.HeaderItemDecoration
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager

import timber.log.Timber

class MapSitesAdapter(private var searchResults: List<SearchListViewItem>)
    : BaseSearchAdapter(), HeaderItemDecoration.StickyHeaderInterface {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only header and message types get their own layouts, and every other value,
        // PLACE_VIEW_TYPE and PHYSICIAN_VIEW_TYPE alike, gets the map site place layout.
        return when (viewType) {
            SearchListViewItem.HEADER_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_search_results_header, parent, false)
                HeaderViewHolder(view)
            }
            SearchListViewItem.MESSAGE_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_search_message, parent, false)
                SearchMessageViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_map_site_result_item, parent, false)
                PlaceViewHolder(view)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The branch follows the holder class made in onCreateViewHolder, so an item whose view
        // type falls to the place branch must be a Place, or the cast below throws
        // ClassCastException.
        when (holder) {
            is HeaderViewHolder -> {
                setHeader(searchResults[position] as AdapterHeader, holder)
            }
            is PlaceViewHolder -> {
                val place = searchResults[position] as Place
                setPlaceDetail(holder, place)
                togglePlaceHours(holder, false)
                // Only a Site gets an address, a distance and the building list, and a plain Place
                // skips this block.
                if (place is Site) {
                    setDisplayAddress(place.displayAddress, holder)
                    setPlaceDistance(place.id, place.displayDistance, holder)

                    if (place.directoryPlaceGroup != null) {
                        // The group lookup runs during each bind, and a new LinearLayoutManager
                        // and BuildingsAdapter replace whatever a recycled holder carried before.
                        val placeGroup = databaseRepository.getPlacesByGroupId(place.directoryPlaceGroup)
                        holder.buildingList.visibility = View.VISIBLE
                        holder.buildingList.layoutManager = LinearLayoutManager(holder.itemView.context)
                        holder.buildingList.adapter = BuildingsAdapter(placeGroup)
                    } else {
                        holder.buildingList.visibility = View.GONE
                    }
                }

                // The listener is replaced on every bind and captures this bind's place and
                // position. The position counts header and message rows too, so the first place
                // under a header at 0 is reported as 1.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        Timber.d("Place Clicked")
                        ActionHandler.navigateToPlaceDetail(holder.itemView.context, place.id)
                        // Favorite status is read when the row is tapped, not when it is bound.
                        val favorite = databaseRepository.isFavorite(place)
                        AnalyticsManager.trackSearchResultSelection(holder.itemView.context,
                                "site", place.name, place.id, favorite, position)
                    }
                })
            }
            is SearchMessageViewHolder -> {
                val message = searchResults[position] as SearchResultMessage
                // A recycled message row has its visibility restored and any earlier click
                // listener cleared before the icon and text are set.
                holder.itemView.visibility = View.VISIBLE
                holder.itemView.setOnClickListener(null)
                holder.searchMessageIcon.setImageResource(message.messageIconResourceId)
                holder.searchMessageText.text = holder.itemView.context.resources.getString(
                        message.messageStringResourceId)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return searchResults[position].getSearchListViewType()
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }

    override fun getStickyHeaderView(): View {
        // headerView comes from the base adapter, and the non-null assertion throws if it has not
        // been set when the decoration asks for it.
        return headerView!!
    }

    /**
     * Walks backwards from itemPosition and checks that position itself first, returning the
     * nearest header at or before it. With items [header, place, place, header, place], position 2
     * gives 0, position 3 gives 3 and position 4 gives 3. It returns null when no header precedes
     * the item.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int? {
        var headPosition: Int? = null
        var position = itemPosition

        do {
            if (isHeader(position)) {
                headPosition = position
                break
            }
        } while (--position >= 0)

        return headPosition
    }

    override fun bindHeaderData(header: View, headerPosition: Int) {
        // headerPosition must point at an AdapterHeader, and the given view must contain a
        // headerTitle TextView.
        val headerItem = searchResults[headerPosition] as AdapterHeader
        val headerTitleTxt: TextView = header.findViewById(R.id.headerTitle)
        headerTitleTxt.text = headerItem.title
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return searchResults[itemPosition] is AdapterHeader
    }

    /**
     * The list reference is replaced without any diffing, and notifyDataSetChanged rebinds every
     * visible row.
     */
    fun setResults(searchResults: List<SearchListViewItem>) {
        this.searchResults = searchResults
        notifyDataSetChanged()
    }

    /**
     * The init block runs once per holder creation. It hides the hours label and the divider and
     * sets the end margin from map_site_result_detail_end_margin, and binding never changes these,
     * so they persist through recycling.
     */
    internal class PlaceViewHolder(itemView: View) : BaseSearchAdapter.PlaceViewHolder(itemView) {
        private val placeHoursLabel: TextView = itemView.findViewById(R.id.placeHoursLabel)
        private val resultDivider: View = itemView.findViewById(R.id.resultDivider)
        val buildingList: RecyclerView = itemView.findViewById(R.id.buildingList)

        init {
            placeHoursLabel.visibility = View.INVISIBLE
            resultDivider.visibility = View.GONE
            var params: RelativeLayout.LayoutParams = placeResultDetailContainer.layoutParams as RelativeLayout.LayoutParams
            params.marginEnd = itemView.context.resources.getDimensionPixelSize(R.dimen.map_site_result_detail_end_margin)
        }
    }

    internal class SearchMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val searchMessageIcon: ImageView = itemView.findViewById(R.id.searchMessageIcon)
        val searchMessageText: TextView = itemView.findViewById(R.id.searchMessageText)
    }
}
