/*
 * Loads today's menus for a place from the feed repository on the UI coroutine context. It then
 * reorders them so that menus currently being served come first, and hands the list to the
 * attached view. dropView detaches the view and cancels any fetch still running.
 */
package com.prinelio.client.ui.foodmenu

import com.prinelio.client.data.domain.Menu
import com.prinelio.client.data.repository.FeedRepository
import com.prinelio.client.util.DateUtil
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class FoodMenuPresenter @Inject constructor(
    private val feedRepository: FeedRepository
) : FoodMenuContract.Presenter {

    private var foodMenuView: FoodMenuContract.View? = null
    /**
     * The job is kept so that dropView can cancel a fetch that has not finished yet.
     */
    private var fetchMenuJob: Job? = null

    override fun takeView(view: FoodMenuContract.View) {
        foodMenuView = view
    }

    override fun dropView() {
        foodMenuView = null
        fetchMenuJob?.cancel()
    }

    override fun fetchFoodMenu(placeId: Int, feedUrl: String) {
        // The coroutine runs on the UI context, so await suspends without blocking the main
        // thread, and setMenus is called on it.
        fetchMenuJob = launch(UI) {
            val menuGroupDeferred = feedRepository.getTodaysFoodMenu(placeId, feedUrl)
            val menuGroup = menuGroupDeferred.await()
            // A null result ends the coroutine without calling the view.
            if (menuGroup != null) {
                val menuItems = ArrayList<Menu>()

                val date = Date()

                // Menus currently being served are moved to the front
                menuGroup.menus.forEach { menu ->
                    if (DateUtil.currentTimeBetween(date, menu.displayTimes.from, menu.displayTimes.to, 0)) {
                        // Inserting at index 0 reverses the order among serving menus. For A (not
                        // serving), B (serving) and C (serving), the list becomes [C, B, A].
                        menuItems.add(0, menu)
                    } else {
                        menuItems.add(menu)
                    }
                }

                // The view may already be null after dropView, and then the result is discarded.
                foodMenuView?.setMenus(menuItems)
            }
        }
    }
}
