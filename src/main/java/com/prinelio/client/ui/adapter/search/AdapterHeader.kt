/*
 * Header row shared by the search list and the food menu list, holding a literal title, a string
 * resource id or both, and reporting each list's header view type.
 */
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

  override fun getFoodMenuViewType(): Int {
    return FoodMenuViewItem.HEADER_VIEW_TYPE
  }

  override fun getSearchListViewType(): Int {
    return SearchListViewItem.HEADER_VIEW_TYPE
  }
}
