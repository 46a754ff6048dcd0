/*
 * Screen that shows a place's food menus as swipeable tabs, one page per menu. onCreate injects
 * the presenter, attaches this view, reads the place id and feed URL from the intent, and starts
 * the fetch. The presenter later calls setMenus, which builds the pager. The resume and pause
 * hooks report the screen to analytics using the same parameter map.
 */
package com.prinelio.client.ui.foodmenu

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Menu
import com.prinelio.client.ui.adapter.PagerAdapter
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.AnalyticsManager
import javax.inject.Inject

class FoodMenuActivity : BaseActivity(), FoodMenuContract.View {

    @Inject
    lateinit var foodMenuPresenter: FoodMenuPresenter

    var placeId: Int = 0
    var feedUrl: String = ""
    private val params = HashMap<String, Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_menu)

        // Injection must run before takeView, because the lateinit presenter is unset until then.
        GZApplication.appComponent.inject(this)
        foodMenuPresenter.takeView(this)

        // Both extras must be present. A missing "placeId" reads as 0.
        placeId = intent.extras.getInt("placeId")
        feedUrl = intent.extras.getString("menuFeedUrl")

        // The fetch starts after takeView so that its result can reach this view through setMenus.
        foodMenuPresenter.fetchFoodMenu(placeId, feedUrl)

        setToolbar(R.string.menu)
    }

    override fun onResume() {
        super.onResume()
        // The map is rebuilt on each resume, and onPause reports with this same map and the extra
        // true flag.
        params.clear()
        params["poiId"] = placeId
        params["menuUrl"] = feedUrl
        AnalyticsManager.screen(this, "FoodMenu", params)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsManager.screen(this, "FoodMenu", params, true)
    }

    override fun onDestroy() {
        // dropView runs before super so that the presenter cancels its running fetch and stops
        // calling back into this destroyed view.
        foodMenuPresenter.dropView()
        super.onDestroy()
    }

    override fun setMenus(menus: List<Menu>) {
        // Pages follow the order of the list, so menus the presenter moved to the front become the
        // first tabs. Each page gets an empty title.
        val pagerAdapter = PagerAdapter(supportFragmentManager)
        menus.forEach { menu ->
            val menuFragment = MenuFragment()
            val bundle = Bundle()
            bundle.putParcelable("menu", menu)
            menuFragment.arguments = bundle
            pagerAdapter.addFragment(menuFragment, "")
        }

        val viewPager = findViewById<ViewPager>(R.id.foodMenuPager)
        viewPager.adapter = pagerAdapter

        val tabLayout = findViewById<TabLayout>(R.id.foodMenuTab)
        // The tabs are bound to the same pager that received the adapter above.
        tabLayout.setupWithViewPager(findViewById(R.id.foodMenuPager))
    }
}
