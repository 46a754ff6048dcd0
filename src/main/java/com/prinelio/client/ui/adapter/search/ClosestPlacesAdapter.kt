/*
 * Binds a fixed list of SitePoi entries to rows inflated from view_place_result_item, one row per
 * element. Every row is created as a PlaceViewHolder, so the cast in onBindViewHolder always
 * holds. Each bind hides the hours views and the more button, slides in the navigation container
 * and then sets the row's navigation through setClosestPlaceNavigation.
 */
package com.prinelio.client.ui.adapter.search

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import com.prinelio.client.R
import com.prinelio.client.data.domain.SitePoi

class ClosestPlacesAdapter(private val closestPlaces: List<SitePoi>) : BaseSearchAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_place_result_item, parent, false)
        return PlaceViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val placeHolder = holder as PlaceViewHolder
        val poi = closestPlaces[position]

        // INVISIBLE rather than GONE hides the hours views while keeping their space in the
        // layout, and it is reapplied on every bind, recycled rows included.
        placeHolder.placeHoursText.visibility = View.INVISIBLE
        placeHolder.placeHoursIcon.visibility = View.INVISIBLE

        setPlace(placeHolder, poi)

        val siteName = getSiteName(poi)

        placeHolder.moreButton.visibility = View.GONE

        // The animation is loaded and started on each bind, so a row replays the slide-in whenever
        // it is rebound, for example when scrolled back into view.
        placeHolder.placeGroupNavContainer.startAnimation(AnimationUtils.loadAnimation(holder.itemView.context, R.anim.pull_in_right))
        placeHolder.placeGroupNavContainer.visibility = View.VISIBLE

        var params: RelativeLayout.LayoutParams = placeHolder.placeResultDetailContainer.layoutParams as RelativeLayout.LayoutParams
        params.marginEnd = holder.itemView.context.resources.getDimensionPixelSize(R.dimen.lets_go_container_width)

        setClosestPlaceNavigation(placeHolder, poi, siteName)
    }

    override fun getItemCount(): Int {
        return closestPlaces.size
    }
}
