/*
 * Declares feed lookups: today's menu for a place as a Deferred result, and wait times returned
 * directly, both nullable.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.MenuGroup
import com.prinelio.client.data.domain.WaitTime
import kotlinx.coroutines.experimental.Deferred

interface FeedDataSource {
  fun getTodaysFoodMenu(placeId: Int,
                        feedUrl: String): Deferred<MenuGroup?>

  fun getWaitTimes(waitTimeFeedUrl: String): List<WaitTime>?
}
