/*
 * Links one menu page to its presenter: the presenter turns a Menu into a flat list of items, and
 * the view displays it.
 */
package com.prinelio.client.ui.foodmenu

import com.prinelio.client.data.domain.Menu
import com.prinelio.client.ui.adapter.foodmenu.FoodMenuViewItem
import com.prinelio.client.ui.base.BaseContract

interface MenuContract {

    interface View {
        fun showMenuItems(menuViewItems: List<FoodMenuViewItem>)
    }

    interface Presenter : BaseContract<View> {
        fun setupList(menu: Menu)
    }
}
