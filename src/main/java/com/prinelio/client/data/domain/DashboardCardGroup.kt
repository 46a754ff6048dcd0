/*
 * Holds one reassignable list of dashboard cards as a single group.
 */
package com.prinelio.client.data.domain

class DashboardCardGroup(
        var cards: List<DashboardCard>
)
