/*
 * Tags each food menu list entry as a header or a menu item.
 */
package com.prinelio.client.ui.adapter.foodmenu

interface FoodMenuViewItem {

    fun getFoodMenuViewType(): Int

    companion object {
        const val HEADER_VIEW_TYPE = 0
        const val MENU_ITEM_TYPE = 1
    }
}
