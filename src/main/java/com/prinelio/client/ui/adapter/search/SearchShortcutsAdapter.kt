/*
 * Shows a replaceable list of ActionLink shortcuts, each row loading its icon from the link's
 * image URL with Glide and showing its label. Tapping a row first routes the link through
 * ActionHandler and then records a SearchShortcut analytics event with the label, URL and
 * one-based index.
 */
package com.prinelio.client.ui.adapter.search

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

class SearchShortcutsAdapter(private var shortcuts: List<ActionLink>)
    : RecyclerView.Adapter<SearchShortcutsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchShortcutsAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_common_place_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val link = shortcuts[position]
        // A Glide load is started on every bind into the row's ImageView, so a recycled row
        // requests the icon again for its new link.
        Glide.with(holder.itemView.context).load(link.iconImageUrl).into(holder.commonPlaceIcon)
        holder.commonPlaceTitle.text = link.label
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ActionHandler.route(holder.itemView.context, link)
                AnalyticsManager.track(holder.itemView.context, "SearchShortcut",
                        hashMapOf(
                                "name" to link.label,
                                "actionUrl" to (link.url ?: ""),
                                "index" to position + 1
                        )
                )
            }
        })
    }

    override fun getItemCount(): Int {
        return shortcuts.size
    }

    /**
     * This replaces the list reference, and every visible row is rebound.
     */
    fun setShortcuts(shortcuts: List<ActionLink>) {
        this.shortcuts = shortcuts
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val commonPlaceIcon: ImageView = itemView.findViewById(R.id.commonPlaceIcon)
        val commonPlaceTitle: TextView = itemView.findViewById(R.id.commonPlaceTitle)
    }
}
