/*
 * Builds the dashboard from the loaded config and lays its cards out in display groups. It hides
 * cards the user dismissed, cards for other sites and cards outside their time window. Dismissed
 * ids persist in shared preferences under "dismissedCards": dismissCard writes them, isVisible
 * reads them and clearDismissedCards removes them.
 */
package com.prinelio.client.data.repository

import android.content.SharedPreferences
import com.prinelio.client.data.domain.Dashboard
import com.prinelio.client.data.domain.DashboardCard
import com.prinelio.client.data.domain.DashboardCardGroup
import com.prinelio.client.data.domain.ExpandableWaitTimeCard
import com.prinelio.client.util.DateUtil
import java.util.HashSet
import javax.inject.Inject

open class DashboardRepository @Inject constructor(private val configRepository: ConfigRepository,
                                                  private val databaseRepository: DatabaseRepository,
                                                  private val sharedPreferences: SharedPreferences
) : DashboardDataSource {
    /**
     * Cards keep their input order; for example half, half, full, half gives groups [half, half],
     * [full], [half], and five half-width cards give a group of four then one.
     */
    override fun getCardGroups(cards: List<DashboardCard>, currentSiteId: Int): List<DashboardCardGroup> {
        var newGroups = mutableListOf<DashboardCardGroup>()
        for(card in cards.filter { isVisible(it, currentSiteId) }) {
            if (card is ExpandableWaitTimeCard){
                for (childCard in card.expandableCardDetails) {
                    // Fills each child's destPlace in place on the card passed in, so the caller's
                    // card objects change.
                    childCard.destPlace = databaseRepository.getPlace(childCard.destId)
                }
            }
            if (newGroups.isEmpty()) {
                newGroups.add(DashboardCardGroup(mutableListOf(card)))
            }
            // A group holds up to 4 half-width cards; full-width cards get a group of their own
            else if (!card.fullWidth
                && newGroups.last().cards.size != 4
                && !newGroups.last().cards.first().fullWidth) {
                newGroups.last().cards += card
            }
            else {
                newGroups.add(DashboardCardGroup(mutableListOf(card)))
            }
        }
        return newGroups
    }

    override val dashboard: Dashboard?
        get(){
            // A new Dashboard is built on every read and is never null; reading it before the
            // config is loaded throws.
            val config = configRepository.config
            return Dashboard(config.dashboardCards, config.dashboardShortcuts)
        }

    private fun isVisible(card: DashboardCard, currentSiteId: Int): Boolean {
        if (isDismissedCard(card.id)) {
            return false
        }
        // A site list overrides the time window: if present, only membership counts, and an empty
        // list hides the card.
        if (card.availableAtSiteIds != null) {
            return card.availableAtSiteIds!!.contains(currentSiteId)
        }
        else if (!card.startTime.isNullOrBlank() && !card.endTime.isNullOrBlank()) {
            return DateUtil.isCurrentlyBetween(card.startTime!!, card.endTime!!)
        }
        return true
    }

    override fun dismissCard(id: String) {
        // Copies the stored set before adding, since a set returned by getStringSet must not be
        // modified; adding an id already present changes nothing.
        val dismissedCards = HashSet<String>(sharedPreferences.getStringSet("dismissedCards",
            HashSet<String>())!!)
        dismissedCards.add(id)
        val editor = sharedPreferences.edit()
        editor.putStringSet("dismissedCards", dismissedCards)
        editor.apply()
    }

    override fun clearDismissedCards() {
        val editor = sharedPreferences.edit()
        editor.remove("dismissedCards")
        editor.apply()
    }

    private fun isDismissedCard(id: String): Boolean {
        val dismissedCards = sharedPreferences.getStringSet("dismissedCards",
            HashSet<String>())!!
        for(card in dismissedCards){
            if(card == id) {
                return true
            }
        }
        return false
    }

}
