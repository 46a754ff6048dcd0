/*
 * Shows a fixed list of ActionLink entries as rows with an optional remote icon, a label and a
 * chevron. When the adapter is built clickable, tapping a row hands the link to
 * ActionHandler.route and then records a "DetailScreenAction" analytics event tagged with the
 * detail id and type given at construction. Otherwise rows get no click listener and their chevron
 * is hidden. Rows are indexed straight from the list passed in.
 */
package com.prinelio.client.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.prinelio.client.R
import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager

class ActionLinksAdapter(private var actions: List<ActionLink>, private val isClickable: Boolean, private val detailId: Int, private val detailType: String) : RecyclerView.Adapter<ActionLinksAdapter.ViewHolder>() {


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionIcon: ImageView = itemView.findViewById(R.id.actionIcon)
        val actionTitle: TextView = itemView.findViewById(R.id.actionTitle)
        val chevronIcon: ImageView = itemView.findViewById(R.id.chevronIcon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_physician_action_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val actionLink = actions[position]
        // A null icon URL makes the icon INVISIBLE rather than GONE, so it keeps its space and
        // titles line up with rows that do have icons.
        actionLink.iconImageUrl?.let {
            holder.actionIcon.visibility = View.VISIBLE
            if (Glide.with(holder.itemView.context).load(it).into(holder.actionIcon) == null) {
                holder.actionIcon.visibility = View.INVISIBLE
            }
        } ?: run {
            holder.actionIcon.visibility = View.INVISIBLE
        }

        holder.actionTitle.text = actionLink.label

        // Non-clickable rows get no listener; hiding the chevron drops the visual hint that the
        // row can be tapped.
        if (isClickable) {
            holder.itemView.setOnClickListener {
                ActionHandler.route(holder.itemView.context, actionLink)

                // A missing URL is stored as an empty actionUri, because the map's values are
                // non-null Any.
                val analyticsProperties = hashMapOf<String, Any>(
                    "detailId" to detailId,
                    "detailType" to detailType,
                    "actionUri" to (actionLink.url ?: "")
                )
                // Tracking runs after routing, in the same tap, using the context of the tapped
                // row.
                AnalyticsManager.track(holder.itemView.context, "DetailScreenAction", analyticsProperties)
            }
        } else {
            holder.chevronIcon.visibility = View.GONE
        }
    }


    override fun getItemCount(): Int {
        return actions.size
    }
}
