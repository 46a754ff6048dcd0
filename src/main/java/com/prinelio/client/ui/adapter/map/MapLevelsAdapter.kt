/*
 * Binds one building's floors into selectable level rows and keeps each row's highlight, edge
 * margins, parking badge and my-location badge in step with adapter state. The selection is held
 * as a floor plus building pair. A row click updates that pair, switches the highlighted label in
 * place and reports the choice to the listener. The external setters replace the selection or the
 * location and then rebind every row, so a badge's colour always follows the selected floor.
 */
package com.prinelio.client.ui.adapter.map

import android.support.v7.widget.RecyclerView
import android.view.View

import com.prinelio.client.R
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.ips.Location

class MapLevelsAdapter(
        floors: List<Floor>,
        building: SiteBuilding,
        private val mapLevelsListener: BaseMapLevelsAdapter.MapLevelsListener
) : BaseMapLevelsAdapter(building) {

    private var floors = floors
    private var selectedFloor: Floor? = null
    private var selectedBuilding: SiteBuilding? = null
    private var currentLocation: Location? = null

    override fun onBindViewHolder(holder: BaseMapLevelsAdapter.ViewHolder, position: Int) {
        val floor = floors[position]
        holder.mapLevelName.text = floor.name
        // Both floor and building must match, so a floor chosen in another building is not
        // highlighted here. The highlighted label is stored in selectedView so a later click can
        // un-highlight it without a rebind.
        if (selectedFloor == floor && selectedBuilding == building) {
            toggleLevel(holder.mapLevelName, true)
            selectedView = holder.mapLevelName
        } else {
            toggleLevel(holder.mapLevelName, false)
        }

        // Rows are recycled, so every branch sets both margins. With a single floor, position 0 is
        // also the last row, but only the first branch runs, so it gets the top margin and a
        // bottom margin of 0.
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        if (position == 0) {
            layoutParams.topMargin = holder.itemView.context.resources.getDimensionPixelSize(R.dimen.buildings_label_top_margin)
            layoutParams.bottomMargin = 0
        } else if (position == floors.size - 1) {
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = holder.itemView.context.resources.getDimensionPixelSize(R.dimen.buildings_label_top_margin)
        } else {
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = 0
        }

        // The base-class property is copied to a local so the null check allows the field accesses
        // that follow. The badge shows only when both the floor id and the building id of the
        // saved spot match this row.
        val savedParkingPlace = savedParkingPlace
        if (savedParkingPlace != null && savedParkingPlace.mapLocation?.mapFloorId == floor.mapFloorId && savedParkingPlace.mapLocation?.mapBuildingId == building.mapLocation?.mapBuildingId) {
            holder.parkingBadgeIcon.visibility = View.VISIBLE
        } else {
            holder.parkingBadgeIcon.visibility = View.INVISIBLE
        }

        currentLocation?.let { location ->
            if (isLocationCurrentFloor(location, floor)) {
                holder.myLocationBadgeIcon.visibility = View.VISIBLE
                // The icon is white when the location's floor is also the selected one, and gray
                // when the user is looking at another floor.
                if (isLocationCurrentFloor(location, selectedFloor)) {
                    holder.myLocationBadgeIcon.setImageResource(R.drawable.ic_my_location_white_22dp)
                } else {
                    holder.myLocationBadgeIcon.setImageResource(R.drawable.ic_my_location_gray_22dp)
                }
            } else {
                holder.myLocationBadgeIcon.visibility = View.INVISIBLE
            }
        } ?: kotlin.run {
            holder.myLocationBadgeIcon.visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The previous label is un-highlighted in place; rows are rebound only while a
                // location is shown, since its badge colour follows the selected floor.
                selectedView?.let { toggleLevel(it, false) }
                selectedFloor = floor
                selectedBuilding = building
                toggleLevel(holder.mapLevelName, true)
                selectedView = holder.mapLevelName
                if (currentLocation != null) notifyDataSetChanged()
                mapLevelsListener.onMapLevelSelected(floor, building)
            }
        })
    }

    override fun getItemCount(): Int {
        return floors.size
    }

    /**
     * Drops this adapter's own floor and building pair before the base class clears its shared
     * selection state.
     */
    override fun clearSelected() {
        selectedFloor = null
        selectedBuilding = null
        super.clearSelected()
    }

    fun updateLevels(floors: List<Floor>, building: SiteBuilding) {
        this.floors = floors
        updateBuilding(building)
    }

    /**
     * Leaves selectedView untouched and rebinds every row, so the highlight is re-derived from the
     * new pair.
     */
    fun setSelectedFloor(floor: Floor?, building: SiteBuilding) {
        selectedFloor = floor
        selectedBuilding = building
        notifyDataSetChanged()
    }

    /**
     * Scrolls to the floor's index in the list currently held by the adapter.
     */
    fun setSelectedFloor(recyclerView: RecyclerView, floor: Floor, building: SiteBuilding) {
        setSelectedFloor(floor, building)
        recyclerView.scrollToPosition(floors.indexOf(floor))
    }

    /**
     * Passing null hides the location badge on every row once they are rebound.
     */
    fun setCurrentLocationPlace(currentLocation: Location?) {
        this.currentLocation = currentLocation
        notifyDataSetChanged()
    }

    // True when the location lies on the given floor of the adapter's building.
    private fun isLocationCurrentFloor(location: Location, floor: Floor?): Boolean {
        return location.floorId == floor?.mapFloorId && location.buildingId == building.mapLocation?.mapBuildingId;
    }

}
