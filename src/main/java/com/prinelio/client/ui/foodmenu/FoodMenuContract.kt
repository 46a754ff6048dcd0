/*
 * Links the food menu screen to its presenter: the presenter fetches menus for a place and feed
 * URL, and the view receives the resulting list.
 */
package com.prinelio.client.ui.foodmenu

import com.prinelio.client.data.domain.Menu
import com.prinelio.client.ui.base.BaseContract

interface FoodMenuContract {

    interface View {
        fun setMenus(menus: List<Menu>)
    }

    interface Presenter : BaseContract<View> {
        fun fetchFoodMenu(placeId: Int, feedUrl: String)
    }
}
