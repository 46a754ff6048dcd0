/*
 * Base adapter for a building's list of map levels: it inflates the level row with its name and
 * parking and my-location badges, but reports no items and binds nothing, so a subclass supplies
 * the count and binding. It holds the current building, the selected level's TextView and a saved
 * parking place, and gives subclasses helpers to style a selected level and to shorten level
 * names. Replacing the building or clearing the selection redraws the whole list.
 */
package com.prinelio.client.ui.adapter.map

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prinelio.client.R
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.SiteBuilding

open class BaseMapLevelsAdapter(protected var building: SiteBuilding)
    : RecyclerView.Adapter<BaseMapLevelsAdapter.ViewHolder>() {

    protected var selectedView: TextView? = null
    /**
     * Public and not read in this class.
     */
    var savedParkingPlace: Place? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_map_level, parent, false)
        return ViewHolder(view)
    }

    /**
     * With no items the list stays empty unless a subclass overrides the count.
     */
    override fun getItemCount(): Int = 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {}


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mapLevelName: TextView = itemView.findViewById(R.id.mapLevelName)
        val parkingBadgeIcon: ImageView = itemView.findViewById(R.id.parkingBadgeIcon)
        val myLocationBadgeIcon: ImageView = itemView.findViewById(R.id.myLocationBadgeIcon)
    }

    fun updateBuilding(building: SiteBuilding) {
        this.building = building
        notifyDataSetChanged()
    }

    /**
     * Dropping the reference does not restyle the view, so the full redraw is what lets subclass
     * binding show nothing as selected.
     */
    open fun clearSelected() {
        selectedView = null
        notifyDataSetChanged()
    }

    /**
     * Selecting keeps the current typeface and makes it bold, but deselecting passes null, which
     * resets to the default normal typeface and drops any custom font.
     */
    protected fun toggleLevel(levelName: TextView, isSelected: Boolean) {
        levelName.isSelected = isSelected
        if (isSelected) {
            levelName.setTypeface(levelName.typeface, Typeface.BOLD)
        } else {
            levelName.setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * Uses shortName unless it is blank. A result longer than the configured maximum is cut to
     * maximum minus 3 characters plus "...", so it ends at exactly the maximum: with a maximum of
     * 8, "Parking Level 2" becomes "Parki...".
     */
    protected fun getLevelName(context: Context, name: String, shortName: String): String {
        var levelName = name
        if (!shortName.isBlank()) levelName = shortName

        var maxLength =
            context.resources.getInteger(R.integer.parking_level_name_max_length)
        if (levelName.length > maxLength) {
            maxLength -= 3
            levelName = levelName.substring(0, maxLength)
            levelName = "$levelName..."
        }

        return levelName
    }

    interface MapLevelsListener {
        fun onMapLevelSelected(floor: Floor, building: SiteBuilding)
        fun onParkingLevelSelected(place: Place, building: SiteBuilding)
    }
}
