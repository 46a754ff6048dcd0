package com.prinelio.client.ui.adapter.search

import com.prinelio.client.ui.adapter.foodmenu.FoodMenuViewItem

class AdapterHeader(
    val title: String = "",
    val type: String = "",
    val titleResId: Int? = null
) : SearchListViewItem,
    FoodMenuViewItem {

  /**
   * Headers use view type 0 in both the food menu and search lists.
   */
  override fun getFoodMenuViewType(): Int {
    return 0
  }

  override fun getSearchListViewType(): Int {
    return 0
  }
}
