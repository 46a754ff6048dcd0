/*
 * Declares the Dagger singleton component that fills @Inject fields across the app through one
 * members-injection method per listed class. Classes the framework constructs, such as the
 * services in this package, call GZApplication.appComponent.inject(this) themselves from their
 * init blocks. Its singleton scope matches the @Singleton providers in AppModule, so each of those
 * objects is created once per component.
 */
package com.prinelio.client.di

import com.prinelio.client.GZApplication
import com.prinelio.client.data.rest.SessionRequestInterceptor
import com.prinelio.client.data.service.BluetoothReceiver
import com.prinelio.client.data.service.ConnectivityChangeService
import com.prinelio.client.data.service.GZFirebaseInstanceIDService
import com.prinelio.client.data.service.GZFirebaseMessagingService
import com.prinelio.client.data.service.NetworkService
import com.prinelio.client.ui.about.AboutActivity
import com.prinelio.client.ui.adapter.DashboardCardsAdapter
import com.prinelio.client.ui.adapter.PhysicianPracticesAdapter
import com.prinelio.client.ui.adapter.map.ParkingLevelsAdapter
import com.prinelio.client.ui.adapter.parking.LevelCardsAdapter
import com.prinelio.client.ui.adapter.search.BaseSearchAdapter
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.debug.DebugFragment
import com.prinelio.client.ui.debug.PcapListFragment
import com.prinelio.client.ui.debug.PcapSettingsFragment
import com.prinelio.client.ui.foodmenu.FoodMenuActivity
import com.prinelio.client.ui.foodmenu.MenuFragment
import com.prinelio.client.ui.home.HomeFragment
import com.prinelio.client.ui.home.MainActivity
import com.prinelio.client.ui.map.IndoorMapFragment
import com.prinelio.client.ui.map.IndoorNavActivity
import com.prinelio.client.ui.map.MapsLocationsActivity
import com.prinelio.client.ui.map.OutdoorMapFragment
import com.prinelio.client.ui.parking.ParkingActivity
import com.prinelio.client.ui.physiciandetail.PhysicianDetailActivity
import com.prinelio.client.ui.placedetail.PlaceDetailActivity
import com.prinelio.client.ui.routepreview.RoutePreviewActivity
import com.prinelio.client.ui.search.SearchFragment
import com.prinelio.client.ui.startup.StartupActivity
import com.prinelio.client.ui.webview.WebViewActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.SettingsUtil
import dagger.Component
import javax.inject.Singleton

/**
 * Provides type safe access into object graph
 */

@Singleton
@Component(modules = arrayOf(AppModule::class))
interface AppComponent {
    // Application
    fun inject(application: GZApplication)

    // Sessions
    fun inject(sessionRequestInterceptor: SessionRequestInterceptor)

    // Services
    fun inject(bluetoothReceiver: BluetoothReceiver)
    /**
     * Called from the service's init block, so networkService is set before onStartJob runs.
     */
    fun inject(connectivityChangeService: ConnectivityChangeService)
    fun inject(gzFirebaseInstanceIDService: GZFirebaseInstanceIDService)
    fun inject(gzFirebaseMessagingService: GZFirebaseMessagingService)
    /**
     * Filling a NetworkService's own fields here is separate from supplying a NetworkService to
     * ConnectivityChangeService, which Dagger resolves through the graph.
     */
    fun inject(networkService: NetworkService)

    // About screen and adapters
    fun inject(aboutActivity: AboutActivity)
    fun inject(dashboardCardsAdapter: DashboardCardsAdapter)
    fun inject(physicianPracticesAdapter: PhysicianPracticesAdapter)
    fun inject(parkingLevelsAdapter: ParkingLevelsAdapter)
    fun inject(levelCardsAdapter: LevelCardsAdapter)
    /**
     * Dagger injects by the declared parameter type. This method and inject(BaseActivity) fill
     * only fields declared in that base class and its supertypes, and fields added in a subclass
     * stay unset.
     */
    fun inject(baseSearchAdapter: BaseSearchAdapter)

    // Activities and fragments
    fun inject(baseActivity: BaseActivity)
    /**
     * Fragments listed here are filled only when they call this method, because Dagger does not
     * inject them on its own.
     */
    fun inject(debugFragment: DebugFragment)
    fun inject(pcapListFragment: PcapListFragment)
    fun inject(pcapSettingsFragment: PcapSettingsFragment)
    fun inject(foodMenuActivity: FoodMenuActivity)
    fun inject(menuFragment: MenuFragment)
    fun inject(homeFragment: HomeFragment)
    /**
     * The parameter name differs from the type, and Dagger uses only the type MainActivity.
     */
    fun inject(homeActivity: MainActivity)
    fun inject(indoorMapFragment: IndoorMapFragment)
    fun inject(indoorNavActivity: IndoorNavActivity)
    fun inject(mapsLocationsActivity: MapsLocationsActivity)
    fun inject(outdoorMapFragment: OutdoorMapFragment)
    fun inject(parkingActivity: ParkingActivity)
    fun inject(physicianDetailActivity: PhysicianDetailActivity)
    fun inject(placeDetailActivity: PlaceDetailActivity)
    fun inject(routePreviewActivity: RoutePreviewActivity)
    fun inject(searchFragment: SearchFragment)
    fun inject(startupActivity: StartupActivity)
    fun inject(webViewActivity: WebViewActivity)

    // Utility
    fun inject(actionHandler: ActionHandler)
    fun inject(analyticsManager: AnalyticsManager)
    /**
     * A new class that needs field injection needs its own method here. Otherwise inject(this)
     * either fails to compile or resolves to a supertype's method and leaves the subclass's fields
     * empty.
     */
    fun inject(settingsUtil: SettingsUtil)
}
