/*
 * Shows one button per building, with the selected building's button marked selected and bold.
 * Tapping an unselected button moves the selection to it, restyles the old and new buttons in
 * place and tells the listener; tapping the selected button does nothing. The selection is kept as
 * a building in selectedBuilding and as the last matching or tapped button in selectedButton,
 * which the click handler unstyles. setSelectedBuilding changes the selection without a redraw,
 * while selectBuilding redraws every row. Rows also get margins by position so the first and last
 * buttons are spaced differently from the rest.
 */
package com.prinelio.client.ui.adapter.map

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.prinelio.client.R
import com.prinelio.client.data.domain.SiteBuilding

class BuildingLevelsAdapter(
    private val buildings: List<SiteBuilding>,
    private val buildingLevelsListener: BuildingLevelsListener
) : RecyclerView.Adapter<BuildingLevelsAdapter.ViewHolder>() {

    private var selectedButton: Button? = null
    /**
     * The first building is selected by default, so the list must have at least one building or
     * construction throws.
     */
    private var selectedBuilding: SiteBuilding = buildings[0]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_building_level_button, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val building = buildings[position]
        holder.buildingButton.text = building.shortName

        // Matches by id, so a different instance with the same id still counts as selected.
        if (building.id == selectedBuilding.id) {
            toggleButton(holder.buildingButton, true)
            selectedButton = holder.buildingButton
        } else {
            toggleButton(holder.buildingButton, false)
        }

        // The listener captures this bind's building, and rebinding the holder replaces it, so a
        // recycled button always reports the building it currently shows.
        holder.buildingButton.setOnClickListener { view ->
            val button = view as Button
            // A tap on the already selected button is ignored, so the listener is not called twice
            // for the same building.
            if (!button.isSelected) {
                selectedButton?.let { toggleButton(it, false)}
                selectedBuilding = building
                toggleButton(button, true)
                selectedButton = button

                buildingLevelsListener.onBuildingLevelSelected(building)
            }
        }

        // First and last item require different side margins
        val layoutParams =
            holder.itemView.layoutParams as RecyclerView.LayoutParams

        // Each branch sets both sides, and always as start and end margins (which override left
        // and right), because a recycled holder keeps the margins of the position it last showed.
        if (position == 0) {
            layoutParams.marginStart =
                holder.itemView.context.resources.getDimensionPixelSize(R.dimen.buildings_label_start_margin)
            layoutParams.marginEnd = 0
        } else if (position == itemCount - 1) {
            // The last button gets the button margin on both sides to leave trailing space; in a
            // one-item list the first-position branch wins and there is no end margin.
            layoutParams.marginStart =
                holder.itemView.context.resources.getDimensionPixelSize(R.dimen.building_button_start_margin)
            layoutParams.marginEnd =
                holder.itemView.context.resources.getDimensionPixelSize(R.dimen.building_button_start_margin)
        } else {
            layoutParams.marginStart =
                holder.itemView.context.resources.getDimensionPixelSize(R.dimen.building_button_start_margin)
            layoutParams.marginEnd = 0
        }
    }

    override fun getItemCount(): Int = buildings.size

    /**
     * With no notify, buttons already on screen keep their old styling until they are bound again.
     */
    fun setSelectedBuilding(building: SiteBuilding) {
        selectedBuilding = building
    }

    fun selectBuilding(building: SiteBuilding) {
        selectedBuilding = building
        notifyDataSetChanged()
    }

    /**
     * buildingIndex must be within the buildings list.
     */
    fun selectBuilding(buildingIndex: Int) {
        selectBuilding(buildings[buildingIndex])
    }

    fun scrollToSelectedBuilding(mapBuildings: RecyclerView) {
        // indexOf matches by equality of the whole object, while binding matches only by id.
        val selectedIndex = buildings.indexOf(selectedBuilding)
        mapBuildings.smoothScrollToPosition(selectedIndex)
    }

    private fun toggleButton(button: Button, isSelected: Boolean) {
        button.isSelected = isSelected
        if (isSelected) {
            button.setTypeface(button.typeface, Typeface.BOLD)
        } else {
            button.setTypeface(null, Typeface.NORMAL)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated layout's root view must itself be a Button, or this cast throws.
         */
        val buildingButton: Button = itemView as Button
    }

    interface BuildingLevelsListener {
        fun onBuildingLevelSelected(building: SiteBuilding)
    }
}
