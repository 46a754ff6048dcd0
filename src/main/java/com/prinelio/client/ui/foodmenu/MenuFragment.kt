/*
 * Displays one menu, taken from its "menu" argument, as a title plus a list of category headers
 * and items. onCreate injects and attaches the presenter. onViewCreated passes the menu to
 * setupList, which calls back into showMenuItems with the flattened list. onDestroy detaches the
 * presenter.
 */
package com.prinelio.client.ui.foodmenu

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Menu
import com.prinelio.client.ui.adapter.foodmenu.FoodMenuItemsAdapter
import com.prinelio.client.ui.adapter.foodmenu.FoodMenuViewItem
import com.prinelio.client.ui.widget.HeaderItemDecoration
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_menu.view.*

class MenuFragment : Fragment(), MenuContract.View {

    @Inject
    lateinit var menuPresenter: MenuPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen before takeView, because the presenter field is lateinit.
        GZApplication.appComponent.inject(this)
        menuPresenter.takeView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // FoodMenuActivity sets these arguments. Without them, the title and the list stay empty.
        val bundle = arguments
        if (bundle != null) {
            val menu = bundle.getParcelable<Menu>("menu")
            this.view!!.foodMenuTitle.text = menu.name
            // The presenter calls showMenuItems synchronously from here, so the view already
            // exists when the non-null assertions run.
            menuPresenter.setupList(menu)
        }
    }

    override fun onDestroy() {
        // Detaching the view lets the presenter drop its reference to this fragment.
        menuPresenter.dropView()
        super.onDestroy()
    }

    override fun showMenuItems(menuViewItems: List<FoodMenuViewItem>) {
        view!!.foodMenuList.layoutManager = LinearLayoutManager(context)
        view!!.foodMenuList.adapter = FoodMenuItemsAdapter(menuViewItems)

        // HeaderItemDecoration receives the same adapter instance that was just set on the list.
        val adapter = view!!.foodMenuList.adapter as FoodMenuItemsAdapter
        view!!.foodMenuList.addItemDecoration(
            HeaderItemDecoration(
                adapter
            )
        )
    }
}
