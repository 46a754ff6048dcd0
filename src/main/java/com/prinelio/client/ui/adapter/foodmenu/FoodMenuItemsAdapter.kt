/*
 * Feeds a RecyclerView from one flat list that mixes section headers and menu entries, and picks
 * each row's layout from the entry's getFoodMenuViewType. Any view type other than MENU_ITEM_TYPE
 * gets the header layout, and binding casts by holder type, so the list must report MENU_ITEM_TYPE
 * only for MenuItem entries and other types only for AdapterHeader entries. The adapter also
 * serves a sticky-header decoration: attaching it to a RecyclerView inflates one spare header
 * view, and the decoration then asks for the header position that covers an item and has that
 * header's title bound into the spare view.
 */
package com.prinelio.client.ui.adapter.foodmenu

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prinelio.client.R
import com.prinelio.client.data.domain.MenuItem
import com.prinelio.client.ui.adapter.search.AdapterHeader
import com.prinelio.client.ui.widget.HeaderItemDecoration
import com.prinelio.client.util.ImageUtil

class FoodMenuItemsAdapter(private var menuItems: List<FoodMenuViewItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HeaderItemDecoration.StickyHeaderInterface{

    /**
     * Null until onAttachedToRecyclerView runs, and getStickyHeaderView throws until then, so the
     * decoration must not ask for the view before the adapter is attached.
     */
    private var headerView: View? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        headerView = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_search_results_header, recyclerView, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every type other than MENU_ITEM_TYPE, not only HEADER_VIEW_TYPE, falls through to the
        // header layout.
        return if (viewType == FoodMenuViewItem.MENU_ITEM_TYPE) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_food_menu_item, parent, false)
            MenuItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_search_results_header, parent, false)
            HeaderViewHolder(view)
        }
    }

    override fun getItemCount(): Int = menuItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val header = menuItems[position] as AdapterHeader
            holder.headerTitle.text = header.title
        } else if (holder is MenuItemViewHolder) {
            val item = menuItems[position] as MenuItem
            ImageUtil.setFoodMenuImage(
                holder.itemView.context,
                holder.itemImage,
                item
            )
            holder.itemName.text = item.name
            holder.itemDescription.text = item.description
            holder.itemCalories.text = item.calories
        }
    }

    override fun getItemViewType(position: Int): Int
            = menuItems[position].getFoodMenuViewType()

    override fun getStickyHeaderView(): View = headerView!!

    /**
     * Walks back from the item to position 0 and returns the nearest header at or before it, or
     * null if none. With headers at 0 and 4, item 6 gives 4, item 4 gives 4 itself, and item 3
     * gives 0.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int? {
        var pos = itemPosition
        var headerPosition: Int? = null
        do {
            if (this.isHeader(pos)) {
                headerPosition = pos
                break
            }
            pos -= 1
        } while (pos >= 0)
        return headerPosition
    }

    /**
     * Binds into the shared sticky view from getStickyHeaderView rather than a holder, so the
     * sticky view shows whichever header was bound most recently.
     */
    override fun bindHeaderData(header: View, headerPosition: Int) {
        val headerItem = menuItems[headerPosition] as AdapterHeader
        val headerTitle = header.findViewById<TextView>(R.id.headerTitle)
        headerTitle.text = headerItem.title
    }

    override fun isHeader(itemPosition: Int): Boolean
            = menuItems[itemPosition] is AdapterHeader

    class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemImage: ImageView = itemView.findViewById(R.id.itemImage)
        val itemName: TextView = itemView.findViewById(R.id.itemName)
        val itemDescription: TextView = itemView.findViewById(R.id.itemDescription)
        val itemCalories: TextView = itemView.findViewById(R.id.itemCalories)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerTitle: TextView = itemView.findViewById(R.id.headerTitle)
    }
}
