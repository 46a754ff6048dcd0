/*
 * Flattens a menu's categories into one list for display, where each category contributes a header
 * followed by its items. The view is attached and detached through takeView and dropView.
 */
package com.prinelio.client.ui.foodmenu

import com.prinelio.client.data.domain.Menu
import com.prinelio.client.ui.adapter.foodmenu.FoodMenuViewItem
import com.prinelio.client.ui.adapter.search.AdapterHeader
import javax.inject.Inject

class MenuPresenter @Inject constructor() : MenuContract.Presenter {

    private var menuView: MenuContract.View? = null

    override fun takeView(view: MenuContract.View) {
        menuView = view
    }

    override fun dropView() {
        menuView = null
    }

    override fun setupList(menu: Menu) {
        val viewItems = ArrayList<FoodMenuViewItem>()
        // For example, Drinks [tea, coffee] and Food [] become [Drinks header, tea, coffee, Food
        // header].
        menu.categories.forEach {
            val menuHeader = AdapterHeader(it.name)
            viewItems.add(menuHeader)
            viewItems.addAll(it.items)
        }
        // Each category adds a header, so the list is empty only when the menu has no categories.
        // In that case, the view is not called.
        if (viewItems.isNotEmpty()) {
            menuView?.showMenuItems(viewItems)
        }
    }
}
