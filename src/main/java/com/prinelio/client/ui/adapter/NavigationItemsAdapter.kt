/*
 * Shows menu entries, each an ActionLink, as rows with a Glide-loaded icon and a label. A tap
 * passes the entry and its row position to the NavigationItemsListener given at construction, so
 * the adapter makes no navigation choice itself.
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

class NavigationItemsAdapter(private val menuItems: List<ActionLink>, private val navigationItemsListener: NavigationItemsListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_navigation_menu_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this class's ViewHolder.
        val viewHolder = holder as ViewHolder
        val menuItem = menuItems[position]
        Glide.with(holder.itemView.context).load(menuItem.iconImageUrl).into(viewHolder.menuIcon)
        viewHolder.menuItemName.text = menuItem.label
        // The position is the one captured when the row was bound, not read again at tap time.
        holder.itemView.setOnClickListener { navigationItemsListener.onNavigationItemSelected(menuItem, position) }
    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val menuIcon: ImageView = itemView.findViewById(R.id.menuIcon)
        val menuItemName: TextView = itemView.findViewById(R.id.menuItemName)
    }

    /**
     * Implemented by the owner of the menu, which decides what selecting an entry does.
     */
    interface NavigationItemsListener {
        fun onNavigationItemSelected(actionLink: ActionLink, position: Int)
    }
}
