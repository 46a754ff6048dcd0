/*
 * Shows a building's parking places as selectable level rows, matching the selection, the saved
 * spot and the current location by place id. The repository and routing service are injected in
 * init, and the Location overload of setCurrentLocationPlace uses them to turn a raw position into
 * the nearest parking place. Every change to the selection or the location rebinds all rows, and
 * onBindViewHolder redraws the highlight and both badges from the stored places. The floor-based
 * setter maps a floor to the first place on it.
 */
package com.prinelio.client.ui.adapter.map

import android.support.v7.widget.RecyclerView
import android.view.View

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.ips.Location
import com.prinelio.map.RoutingService

import javax.inject.Inject

class ParkingLevelsAdapter(
    places: List<Place>,
    building: SiteBuilding,
    private val mapLevelsListener: BaseMapLevelsAdapter.MapLevelsListener
) : BaseMapLevelsAdapter(building) {

    @Inject
    lateinit var databaseRepository: DatabaseRepository

    @Inject
    lateinit var routingService: RoutingService

    private var places: List<Place> = places
    private var selectedPlace: Place? = null
    private var currentLocationPlace: Place? = null

    /**
     * Injection has to run here, because reading the lateinit fields before they are assigned
     * throws.
     */
    init {
        GZApplication.appComponent.inject(this)
    }

    override fun onBindViewHolder(holder: BaseMapLevelsAdapter.ViewHolder, position: Int) {
        val place = places[position]
        val levelName = getLevelName(holder.itemView.context, place.name, place.shortName)
        holder.mapLevelName.text = levelName
        // Comparing by id lets a different instance of the same place still match.
        if (selectedPlace != null && selectedPlace!!.id == place.id) {
            toggleLevel(holder.mapLevelName, true)
            selectedView = holder.mapLevelName
        } else {
            toggleLevel(holder.mapLevelName, false)
        }

        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        if (position == 0) {
            layoutParams.topMargin =
                holder.itemView.context.resources.getDimensionPixelSize(R.dimen.buildings_label_top_margin)
            layoutParams.bottomMargin = 0
        } else if (position == places.size - 1) {
            layoutParams.topMargin = 0
            layoutParams.bottomMargin =
                holder.itemView.context.resources.getDimensionPixelSize(R.dimen.buildings_label_top_margin)
        } else {
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = 0
        }

        // GONE removes the badge from the layout, unlike INVISIBLE, which keeps its space.
        holder.parkingBadgeIcon.visibility = if (savedParkingPlace?.id == place.id) View.VISIBLE else View.GONE

        if (currentLocationPlace != null && currentLocationPlace!!.id == place.id) {
            holder.myLocationBadgeIcon.visibility = View.VISIBLE
            // White when the location's place is also the selected one, gray otherwise.
            if (currentLocationPlace?.id == selectedPlace?.id) {
                holder.myLocationBadgeIcon.setImageResource(R.drawable.ic_my_location_white_22dp)
            } else {
                holder.myLocationBadgeIcon.setImageResource(R.drawable.ic_my_location_gray_22dp)
            }
        } else {
            holder.myLocationBadgeIcon.visibility = View.GONE
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedPlace = place
                // The full rebind that follows clears the old highlight and redraws both badge
                // states from the new selection.
                holder.mapLevelName.isSelected = true
                notifyDataSetChanged()
                mapLevelsListener.onParkingLevelSelected(place, building)
            }
        })
    }

    override fun getItemCount(): Int {
        return places.size
    }

    fun updateLevels(places: List<Place>, building: SiteBuilding) {
        this.places = places
        updateBuilding(building)
    }

    override fun clearSelected() {
        selectedPlace = null
        super.clearSelected()
    }

    /**
     * The position must be a valid index into the current places list.
     */
    fun setSelectedPlace(position: Int) {
        setSelectedPlace(places[position])
    }

    fun setSelectedPlace(parkingPlace: Place) {
        selectedPlace = parkingPlace
        notifyDataSetChanged()
    }

    fun setSelectedFloor(floor: Floor) {
        // Picks the first place on the floor's map floor. When no place matches, the existing
        // selection is kept.
        places.firstOrNull { it.mapLocation?.mapFloorId == floor.mapFloorId }?.let { setSelectedPlace(it) }
    }

    fun scrollToSelectedLevel(parkingLevels: RecyclerView) {
        selectedPlace?.let {
            val index = places.indexOf(it)
            // indexOf returns -1 when the selected place is not in the current list, for example
            // after updateLevels, and then no scroll happens.
            if (index >= 0) parkingLevels.smoothScrollToPosition(index)
        }
    }

    // Resolves the parking level nearest to the location; clears it when none is found.
    fun setCurrentLocationPlace(currentLocation: Location?) {
        (currentLocation?.let { location ->
            routingService.getNearestParking(location)?.let { databaseRepository.getParkingPoi(it) }
        })?.let {
            // A rebind happens only when the resolved place differs by equality, so repeated fixes
            // on the same level cause no redraw.
            if (it != currentLocationPlace) {
                currentLocationPlace = it
                notifyDataSetChanged()
            }
        } ?: run {
            // Reached when there is no location, no nearest parking or no stored place for it.
            // Rows are rebound only if a badge was showing before.
            currentLocationPlace?.let {
                currentLocationPlace = null
                notifyDataSetChanged()
            } ?: run {
                currentLocationPlace = null
            }
        }
    }

    /**
     * Takes an already resolved place and skips the routing and repository lookup, while keeping
     * the same redraw-on-change rule.
     */
    fun setCurrentLocationPlace(place: Place?) {
        if (place != currentLocationPlace) {
            currentLocationPlace = place
            notifyDataSetChanged()
        }
    }
}
