/*
 * Pairs dashboard cards with shortcut links; both lists can be reassigned.
 */
package com.prinelio.client.data.domain

data class Dashboard(
        var cards: List<DashboardCard>,
        var shortcuts: List<ActionLink>
)
