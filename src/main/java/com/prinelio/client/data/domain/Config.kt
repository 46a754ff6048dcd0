/*
 * Binds one JSON configuration document into nested domain types, from About and the dashboard
 * data to the map, site groups, device lists and search settings. Jackson skips unknown keys and
 * maps snake_case keys through JsonProperty.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * dashboardCards is the only parameter with a default, an empty list; drawerMenu, ipsConfig and
 * locationDisabledReminderInterval are var, so they can be replaced after binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Config(
        val about: About,
        @JsonProperty("app_google_play_url") val appGooglePlayUrl: String,

        @JsonProperty("dashboard_cards") val dashboardCards: List<DashboardCard> = listOf(),
        @JsonProperty("dashboard_shortcuts") val dashboardShortcuts: List<ActionLink>,

        @JsonProperty("drawer_menu") var drawerMenu: List<ActionLink>,
        @JsonProperty("ips") var ipsConfig: IpsConfig,
        @JsonProperty("location_disabled_reminder_interval") var locationDisabledReminderInterval: Long,

        val map: MapDetail,
        @JsonProperty("push_registration_path") val pushRegistrationPath: String,
        @JsonProperty("site_list") val siteList: List<SiteGroup>,
        @JsonProperty("android_enable_ble") val androidEnableBle: BleLists,
        @JsonProperty("search_shortcuts") val searchShortcuts: SearchShortcuts,
        val search: SearchConfig
)
