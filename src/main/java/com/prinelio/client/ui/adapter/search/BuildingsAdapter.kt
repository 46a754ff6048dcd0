/*
 * Lists a fixed set of places as building rows, showing each name. Tapping a row opens that
 * place's detail screen. The item count follows the list given to the constructor, and the divider
 * is hidden under the last row only.
 */
package com.prinelio.client.ui.adapter.search

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prinelio.client.R
import com.prinelio.client.data.domain.Place
import com.prinelio.client.util.ActionHandler

class BuildingsAdapter(private val buildings: List<Place>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_building_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).also {
            val place = buildings[position]

            holder.buildingName.text = place.name

            holder.itemView.setOnClickListener {
                ActionHandler.navigateToPlaceDetail(holder.itemView.context, place.id)
            }

            // With 3 buildings, only position 2 hides its divider. The else branch restores the
            // divider on recycled holders that were last used for the final row.
            if (position == buildings.size - 1) {
                holder.resultDivider.visibility = View.GONE
            } else  {
                holder.resultDivider.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int = buildings.size

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val buildingName: TextView = itemView.findViewById(R.id.buildingName)
        val resultDivider: View = itemView.findViewById(R.id.resultDivider)
    }
}
