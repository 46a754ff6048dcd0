package com.prinelio.client.ui.adapter.search

import com.prinelio.client.ui.adapter.foodmenu.FoodMenuViewItem

class AdapterHeader(
    sectionTitle: String = "",
    val type: String = "",
    sectionResourceStringId: Int? = null
) : SearchListViewItem,
    FoodMenuViewItem {

  val title = sectionTitle
  val titleResId = sectionResourceStringId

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
