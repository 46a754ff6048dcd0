/*
 * Builds and wires the app's object graph. A Builder takes one AppModule, the component then
 * creates a chain of providers in dependency order, and each inject method hands an existing
 * screen, adapter, service or helper to a members injector that fills its fields from those
 * providers. Providers wrapped by DoubleCheck create their object once, lazily on the first get(),
 * and every later caller shares it. That makes the cached Context, SharedPreferences, ApiService
 * and repositories such as the database, location and app-config ones state shared by every
 * injected object. The component must be built through builder().appModule(...).build() before any
 * inject call.
 */
package com.prinelio.client.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinelio.client.GZApplication;
import com.prinelio.client.GZApplication_MembersInjector;
import com.prinelio.client.data.repository.AppConfigRepository;
import com.prinelio.client.data.repository.AppConfigRepository_Factory;
import com.prinelio.client.data.repository.ConfigRepository;
import com.prinelio.client.data.repository.ConfigRepository_Factory;
import com.prinelio.client.data.repository.DashboardRepository;
import com.prinelio.client.data.repository.DashboardRepository_Factory;
import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.DatabaseRepository_Factory;
import com.prinelio.client.data.repository.FavoritesRepository;
import com.prinelio.client.data.repository.FavoritesRepository_Factory;
import com.prinelio.client.data.repository.FeedRepository;
import com.prinelio.client.data.repository.FeedRepository_Factory;
import com.prinelio.client.data.repository.LocationRepository;
import com.prinelio.client.data.repository.LocationRepository_Factory;
import com.prinelio.client.data.repository.ManifestRepository;
import com.prinelio.client.data.repository.ManifestRepository_Factory;
import com.prinelio.client.data.repository.ParkingRepository;
import com.prinelio.client.data.repository.ParkingRepository_Factory;
import com.prinelio.client.data.repository.PcapsRepository;
import com.prinelio.client.data.repository.PcapsRepository_Factory;
import com.prinelio.client.data.repository.PhysiciansRepository;
import com.prinelio.client.data.repository.PhysiciansRepository_Factory;
import com.prinelio.client.data.repository.PlacesRepository;
import com.prinelio.client.data.repository.PlacesRepository_Factory;
import com.prinelio.client.data.repository.PushRepository;
import com.prinelio.client.data.repository.PushRepository_Factory;
import com.prinelio.client.data.repository.SearchRepository;
import com.prinelio.client.data.repository.SearchRepository_Factory;
import com.prinelio.client.data.repository.VersionFileRepository;
import com.prinelio.client.data.repository.VersionFileRepository_Factory;
import com.prinelio.client.data.rest.ApiService;
import com.prinelio.client.data.rest.RestClient;
import com.prinelio.client.data.rest.SessionRequestInterceptor;
import com.prinelio.client.data.rest.SessionRequestInterceptor_MembersInjector;
import com.prinelio.client.data.service.BluetoothReceiver;
import com.prinelio.client.data.service.BluetoothReceiver_MembersInjector;
import com.prinelio.client.data.service.ConnectivityChangeService;
import com.prinelio.client.data.service.ConnectivityChangeService_MembersInjector;
import com.prinelio.client.data.service.GZFirebaseInstanceIDService;
import com.prinelio.client.data.service.GZFirebaseInstanceIDService_MembersInjector;
import com.prinelio.client.data.service.GZFirebaseMessagingService;
import com.prinelio.client.data.service.GZFirebaseMessagingService_MembersInjector;
import com.prinelio.client.data.service.NetworkService;
import com.prinelio.client.data.service.NetworkService_Factory;
import com.prinelio.client.ui.about.AboutActivity;
import com.prinelio.client.ui.about.AboutActivity_MembersInjector;
import com.prinelio.client.ui.about.AboutPresenter;
import com.prinelio.client.ui.about.AboutPresenter_Factory;
import com.prinelio.client.ui.adapter.DashboardCardsAdapter;
import com.prinelio.client.ui.adapter.DashboardCardsAdapter_MembersInjector;
import com.prinelio.client.ui.adapter.PhysicianPracticesAdapter;
import com.prinelio.client.ui.adapter.PhysicianPracticesAdapter_MembersInjector;
import com.prinelio.client.ui.adapter.map.ParkingLevelsAdapter;
import com.prinelio.client.ui.adapter.map.ParkingLevelsAdapter_MembersInjector;
import com.prinelio.client.ui.adapter.parking.LevelCardsAdapter;
import com.prinelio.client.ui.adapter.parking.LevelCardsAdapter_MembersInjector;
import com.prinelio.client.ui.adapter.search.BaseSearchAdapter;
import com.prinelio.client.ui.adapter.search.BaseSearchAdapter_MembersInjector;
import com.prinelio.client.ui.base.BaseActivity;
import com.prinelio.client.ui.base.BaseActivity_MembersInjector;
import com.prinelio.client.ui.base.BasePresenter;
import com.prinelio.client.ui.base.BasePresenter_Factory;
import com.prinelio.client.ui.debug.DebugFragment;
import com.prinelio.client.ui.debug.DebugFragment_MembersInjector;
import com.prinelio.client.ui.debug.DebugPresenter;
import com.prinelio.client.ui.debug.DebugPresenter_Factory;
import com.prinelio.client.ui.debug.PcapListFragment;
import com.prinelio.client.ui.debug.PcapListFragment_MembersInjector;
import com.prinelio.client.ui.debug.PcapListPresenter;
import com.prinelio.client.ui.debug.PcapListPresenter_Factory;
import com.prinelio.client.ui.debug.PcapSettingsFragment;
import com.prinelio.client.ui.debug.PcapSettingsFragment_MembersInjector;
import com.prinelio.client.ui.debug.PcapSettingsPresenter;
import com.prinelio.client.ui.debug.PcapSettingsPresenter_Factory;
import com.prinelio.client.ui.foodmenu.FoodMenuActivity;
import com.prinelio.client.ui.foodmenu.FoodMenuActivity_MembersInjector;
import com.prinelio.client.ui.foodmenu.FoodMenuPresenter;
import com.prinelio.client.ui.foodmenu.FoodMenuPresenter_Factory;
import com.prinelio.client.ui.foodmenu.MenuFragment;
import com.prinelio.client.ui.foodmenu.MenuFragment_MembersInjector;
import com.prinelio.client.ui.foodmenu.MenuPresenter_Factory;
import com.prinelio.client.ui.home.HomeFragment;
import com.prinelio.client.ui.home.HomeFragment_MembersInjector;
import com.prinelio.client.ui.home.HomePresenter;
import com.prinelio.client.ui.home.HomePresenter_Factory;
import com.prinelio.client.ui.home.MainActivity;
import com.prinelio.client.ui.home.MainActivity_MembersInjector;
import com.prinelio.client.ui.home.MainPresenter;
import com.prinelio.client.ui.home.MainPresenter_Factory;
import com.prinelio.client.ui.map.IndoorMapFragment;
import com.prinelio.client.ui.map.IndoorMapFragment_MembersInjector;
import com.prinelio.client.ui.map.IndoorMapPresenter;
import com.prinelio.client.ui.map.IndoorMapPresenter_Factory;
import com.prinelio.client.ui.map.IndoorNavActivity;
import com.prinelio.client.ui.map.IndoorNavActivity_MembersInjector;
import com.prinelio.client.ui.map.IndoorNavPresenter_Factory;
import com.prinelio.client.ui.map.MapsLocationsActivity;
import com.prinelio.client.ui.map.MapsLocationsActivity_MembersInjector;
import com.prinelio.client.ui.map.MapsLocationsPresenter;
import com.prinelio.client.ui.map.MapsLocationsPresenter_Factory;
import com.prinelio.client.ui.map.OutdoorMapFragment;
import com.prinelio.client.ui.map.OutdoorMapFragment_MembersInjector;
import com.prinelio.client.ui.map.OutdoorMapPresenter;
import com.prinelio.client.ui.map.OutdoorMapPresenter_Factory;
import com.prinelio.client.ui.parking.ParkingActivity;
import com.prinelio.client.ui.parking.ParkingActivity_MembersInjector;
import com.prinelio.client.ui.parking.ParkingPresenter;
import com.prinelio.client.ui.parking.ParkingPresenter_Factory;
import com.prinelio.client.ui.physiciandetail.PhysicianDetailActivity;
import com.prinelio.client.ui.physiciandetail.PhysicianDetailActivity_MembersInjector;
import com.prinelio.client.ui.physiciandetail.PhysicianDetailPresenter;
import com.prinelio.client.ui.physiciandetail.PhysicianDetailPresenter_Factory;
import com.prinelio.client.ui.placedetail.PlaceDetailActivity;
import com.prinelio.client.ui.placedetail.PlaceDetailActivity_MembersInjector;
import com.prinelio.client.ui.placedetail.PlaceDetailPresenter;
import com.prinelio.client.ui.placedetail.PlaceDetailPresenter_Factory;
import com.prinelio.client.ui.routepreview.RoutePreviewActivity;
import com.prinelio.client.ui.routepreview.RoutePreviewActivity_MembersInjector;
import com.prinelio.client.ui.routepreview.RoutePreviewPresenter;
import com.prinelio.client.ui.routepreview.RoutePreviewPresenter_Factory;
import com.prinelio.client.ui.search.SearchFragment;
import com.prinelio.client.ui.search.SearchFragment_MembersInjector;
import com.prinelio.client.ui.search.SearchPresenter;
import com.prinelio.client.ui.search.SearchPresenter_Factory;
import com.prinelio.client.ui.startup.StartupActivity;
import com.prinelio.client.ui.startup.StartupActivity_MembersInjector;
import com.prinelio.client.ui.startup.StartupPresenter;
import com.prinelio.client.ui.startup.StartupPresenter_Factory;
import com.prinelio.client.ui.webview.WebViewActivity;
import com.prinelio.client.ui.webview.WebViewActivity_MembersInjector;
import com.prinelio.client.ui.webview.WebViewPresenter;
import com.prinelio.client.ui.webview.WebViewPresenter_Factory;
import com.prinelio.client.util.ActionHandler;
import com.prinelio.client.util.ActionHandler_MembersInjector;
import com.prinelio.client.util.AnalyticsManager;
import com.prinelio.client.util.AnalyticsManager_MembersInjector;
import com.prinelio.client.util.SettingsUtil;
import com.prinelio.client.util.SettingsUtil_MembersInjector;
import com.prinelio.map.RoutingService;
import com.prinelio.map.RoutingService_Factory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds one provider or members injector per dependency. Every field is assigned once in
 * initialize and only read afterwards, so any state lives inside the cached providers rather than
 * in the component itself.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> provideContextProvider;

  private Provider<RestClient> provideRestClientProvider;

  private Provider<ApiService> provideApiServiceProvider;

  /**
   * Cached providers such as this one give the same PlacesRepository to every consumer in the
   * graph, including the favorites, database and manifest repositories.
   */
  private Provider<PlacesRepository> placesRepositoryProvider;

  private Provider<PhysiciansRepository> physiciansRepositoryProvider;

  /**
   * One SharedPreferences instance comes from the module and is passed into most screens,
   * repositories and helpers, so they all work on the same object.
   */
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  /**
   * Not wrapped in DoubleCheck, so no single FavoritesRepository is kept here. DatabaseRepository
   * is cached, so it draws on this provider only when it is first built.
   */
  private Provider<FavoritesRepository> favoritesRepositoryProvider;

  private Provider<DatabaseRepository> databaseRepositoryProvider;

  private Provider<ConfigRepository> configRepositoryProvider;

  private Provider<NetworkService> networkServiceProvider;

  private Provider<ManifestRepository> manifestRepositoryProvider;

  private Provider<DashboardRepository> dashboardRepositoryProvider;

  private Provider<AppConfigRepository> appConfigRepositoryProvider;

  private Provider<PcapsRepository> pcapsRepositoryProvider;

  private Provider<LocationRepository> locationRepositoryProvider;

  private Provider<ParkingRepository> parkingRepositoryProvider;

  private Provider<RoutingService> routingServiceProvider;

  /**
   * BasePresenter is not cached, so every activity injector goes back to the factory for it. Those
   * presenters still share the cached repositories and routing service they depend on.
   */
  private Provider<BasePresenter> basePresenterProvider;

  private Provider<VersionFileRepository> versionFileRepositoryProvider;

  private Provider<PushRepository> pushRepositoryProvider;

  private Provider<SearchRepository> searchRepositoryProvider;

  /**
   * Members injectors fill objects that already exist, such as the Application and Android
   * components, whose constructors this component does not call.
   */
  private MembersInjector<GZApplication> gZApplicationMembersInjector;

  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  /**
   * Each presenter provider is paired with an injector for the screen that uses it. The screen's
   * injector calls get() during injection, so each injected screen obtains its presenter from the
   * factory.
   */
  private Provider<StartupPresenter> startupPresenterProvider;

  private MembersInjector<StartupActivity> startupActivityMembersInjector;

  private Provider<MainPresenter> mainPresenterProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private Provider<PhysicianDetailPresenter> physicianDetailPresenterProvider;

  private MembersInjector<PhysicianDetailActivity> physicianDetailActivityMembersInjector;

  private Provider<PlaceDetailPresenter> placeDetailPresenterProvider;

  private MembersInjector<PlaceDetailActivity> placeDetailActivityMembersInjector;

  private Provider<RoutePreviewPresenter> routePreviewPresenterProvider;

  private MembersInjector<RoutePreviewActivity> routePreviewActivityMembersInjector;

  private Provider<MapsLocationsPresenter> mapsLocationsPresenterProvider;

  private MembersInjector<MapsLocationsActivity> mapsLocationsActivityMembersInjector;

  private Provider<AboutPresenter> aboutPresenterProvider;

  private MembersInjector<AboutActivity> aboutActivityMembersInjector;

  private Provider<WebViewPresenter> webViewPresenterProvider;

  private MembersInjector<WebViewActivity> webViewActivityMembersInjector;

  /**
   * Consumed by both the food menu and the home presenter, so in initialize it is wired before
   * either of them.
   */
  private Provider<FeedRepository> feedRepositoryProvider;

  private Provider<FoodMenuPresenter> foodMenuPresenterProvider;

  private MembersInjector<FoodMenuActivity> foodMenuActivityMembersInjector;

  private Provider<ParkingPresenter> parkingPresenterProvider;

  private MembersInjector<ParkingActivity> parkingActivityMembersInjector;

  private MembersInjector<IndoorNavActivity> indoorNavActivityMembersInjector;

  private Provider<HomePresenter> homePresenterProvider;

  private MembersInjector<HomeFragment> homeFragmentMembersInjector;

  private Provider<SearchPresenter> searchPresenterProvider;

  private MembersInjector<SearchFragment> searchFragmentMembersInjector;

  private Provider<IndoorMapPresenter> indoorMapPresenterProvider;

  private MembersInjector<IndoorMapFragment> indoorMapFragmentMembersInjector;

  private Provider<OutdoorMapPresenter> outdoorMapPresenterProvider;

  private MembersInjector<OutdoorMapFragment> outdoorMapFragmentMembersInjector;

  private MembersInjector<MenuFragment> menuFragmentMembersInjector;

  private Provider<DebugPresenter> debugPresenterProvider;

  private MembersInjector<DebugFragment> debugFragmentMembersInjector;

  private Provider<PcapSettingsPresenter> pcapSettingsPresenterProvider;

  private MembersInjector<PcapSettingsFragment> pcapSettingsFragmentMembersInjector;

  private Provider<PcapListPresenter> pcapListPresenterProvider;

  private MembersInjector<PcapListFragment> pcapListFragmentMembersInjector;

  /**
   * The adapters, Firebase services, receivers, interceptor and utilities below get their fields
   * through matching inject overloads, the same way the screens do.
   */
  private MembersInjector<BaseSearchAdapter> baseSearchAdapterMembersInjector;

  private MembersInjector<DashboardCardsAdapter> dashboardCardsAdapterMembersInjector;

  private MembersInjector<PhysicianPracticesAdapter> physicianPracticesAdapterMembersInjector;

  private MembersInjector<ParkingLevelsAdapter> parkingLevelsAdapterMembersInjector;

  private MembersInjector<LevelCardsAdapter> levelCardsAdapterMembersInjector;

  private MembersInjector<GZFirebaseMessagingService> gZFirebaseMessagingServiceMembersInjector;

  private MembersInjector<GZFirebaseInstanceIDService> gZFirebaseInstanceIDServiceMembersInjector;

  private MembersInjector<ConnectivityChangeService> connectivityChangeServiceMembersInjector;

  private MembersInjector<BluetoothReceiver> bluetoothReceiverMembersInjector;

  /**
   * Gives the request interceptor the same cached SharedPreferences and Context that the rest of
   * the graph receives.
   */
  private MembersInjector<SessionRequestInterceptor> sessionRequestInterceptorMembersInjector;

  private MembersInjector<AnalyticsManager> analyticsManagerMembersInjector;

  private MembersInjector<SettingsUtil> settingsUtilMembersInjector;

  private MembersInjector<ActionHandler> actionHandlerMembersInjector;

  /**
   * Only the Builder calls this, and only after build() has confirmed an AppModule is present.
   * That lets initialize read builder.appModule without a null check.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Starting point for creating the component. The Builder starts with no module, and build()
   * rejects it until appModule is set.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns every field in dependency order. Each create call reads the fields passed to it at
   * that moment, so moving a line above one of its inputs would hand it a field that is not yet
   * assigned. No object is constructed here: DoubleCheck and the factories defer all work until
   * get() is called, which normally happens inside an inject call.
   */
  private void initialize(final Builder builder) {

    // The Context comes from the module and is cached, so every Context-based provider below
    // shares one instance. The module itself is read only here and in the RestClient, ApiService
    // and SharedPreferences lines.
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));

    // Receives the Context provider rather than a Context value. Asking for the RestClient
    // therefore builds the Context first, then the client, each only once.
    this.provideRestClientProvider =
        DoubleCheck.provider(
            AppModule_ProvideRestClientFactory.create(builder.appModule, provideContextProvider));

    // First ApiService request, traced: DoubleCheck finds no instance, the module factory asks the
    // RestClient provider, and that asks the Context provider. The three objects are created in
    // the order Context, RestClient, ApiService, and all three are reused afterwards.
    this.provideApiServiceProvider =
        DoubleCheck.provider(
            AppModule_ProvideApiServiceFactory.create(builder.appModule, provideRestClientProvider));

    // The places and physicians repositories depend only on the Context and are cached. The
    // favorites, database and manifest layers built on top of them therefore see the same
    // instances.
    this.placesRepositoryProvider =
        DoubleCheck.provider(PlacesRepository_Factory.create(provideContextProvider));

    this.physiciansRepositoryProvider =
        DoubleCheck.provider(PhysiciansRepository_Factory.create(provideContextProvider));

    // Shared preferences take no other provider, but they must still be assigned before favorites,
    // their first consumer below.
    this.provideSharedPreferencesProvider =
        DoubleCheck.provider(AppModule_ProvideSharedPreferencesFactory.create(builder.appModule));

    // Left uncached, so each get() goes back to the factory with the cached preferences, places
    // and physicians providers.
    this.favoritesRepositoryProvider =
        FavoritesRepository_Factory.create(
            provideSharedPreferencesProvider,
            placesRepositoryProvider,
            physiciansRepositoryProvider);

    // Cached and one of the most widely consumed providers below. Its first get() pulls in places,
    // physicians and one favorites instance.
    this.databaseRepositoryProvider =
        DoubleCheck.provider(
            DatabaseRepository_Factory.create(
                placesRepositoryProvider, physiciansRepositoryProvider, favoritesRepositoryProvider));

    // Config depends on the database provider, so it has to come after it. Manifest and app config
    // in turn depend on config.
    this.configRepositoryProvider =
        DoubleCheck.provider(
            ConfigRepository_Factory.create(provideContextProvider, databaseRepositoryProvider));

    // NetworkService is cached here and receives its inputs through its factory. The
    // inject(NetworkService) overload further down fills nothing.
    this.networkServiceProvider =
        DoubleCheck.provider(
            NetworkService_Factory.create(provideContextProvider, provideApiServiceProvider));

    // All seven inputs are cached providers. The first get() can therefore build a large part of
    // the graph in one go, while later gets return the same manifest repository.
    this.manifestRepositoryProvider =
        DoubleCheck.provider(
            ManifestRepository_Factory.create(
                provideContextProvider,
                provideRestClientProvider,
                provideSharedPreferencesProvider,
                configRepositoryProvider,
                placesRepositoryProvider,
                physiciansRepositoryProvider,
                networkServiceProvider));

    // Dashboard is uncached. App config, location and ActionHandler each obtain it through the
    // factory, yet all of them share the cached config, database and preferences behind it.
    this.dashboardRepositoryProvider =
        DashboardRepository_Factory.create(
            configRepositoryProvider,
            databaseRepositoryProvider,
            provideSharedPreferencesProvider);

    // Cached, and downstream of config, manifest, dashboard, preferences, Context and database.
    // Many presenters, the routing service, the push and search repositories, adapters and the
    // messaging service all read this one instance.
    this.appConfigRepositoryProvider =
        DoubleCheck.provider(
            AppConfigRepository_Factory.create(
                configRepositoryProvider,
                manifestRepositoryProvider,
                dashboardRepositoryProvider,
                provideSharedPreferencesProvider,
                provideContextProvider,
                databaseRepositoryProvider));

    // Receives a no-op members injector, so its factory does no field injection after
    // construction. Everything it uses arrives through the four providers that follow.
    this.pcapsRepositoryProvider =
        PcapsRepository_Factory.create(
            MembersInjectors.<PcapsRepository>noOp(),
            provideApiServiceProvider,
            networkServiceProvider,
            provideContextProvider,
            provideSharedPreferencesProvider);

    // Cached, and depends on pcaps and dashboard, which are both uncached. The location repository
    // therefore draws on those two providers only when it is first built.
    this.locationRepositoryProvider =
        DoubleCheck.provider(
            LocationRepository_Factory.create(
                provideContextProvider,
                provideApiServiceProvider,
                databaseRepositoryProvider,
                appConfigRepositoryProvider,
                dashboardRepositoryProvider,
                pcapsRepositoryProvider));

    // Uncached, but built on the cached location repository, so every parking instance works
    // against the same LocationRepository.
    this.parkingRepositoryProvider =
        ParkingRepository_Factory.create(
            provideSharedPreferencesProvider, provideContextProvider, locationRepositoryProvider);

    // Needs only app config and is cached, so every presenter, adapter and the application share
    // one RoutingService.
    this.routingServiceProvider =
        DoubleCheck.provider(RoutingService_Factory.create(appConfigRepositoryProvider));

    // Of its six providers, all but parking are cached. Each BasePresenter obtained here shares
    // location, preferences, database, app config and routing, but its parking repository comes
    // from the factory.
    this.basePresenterProvider =
        BasePresenter_Factory.create(
            locationRepositoryProvider,
            provideSharedPreferencesProvider,
            databaseRepositoryProvider,
            parkingRepositoryProvider,
            appConfigRepositoryProvider,
            routingServiceProvider);

    // Version-file and feed repositories are wired like pcaps: a no-op injector followed by API,
    // preferences, Context and network providers, uncached. Only the order of those providers
    // differs from pcaps.
    this.versionFileRepositoryProvider =
        VersionFileRepository_Factory.create(
            MembersInjectors.<VersionFileRepository>noOp(),
            provideApiServiceProvider,
            provideSharedPreferencesProvider,
            provideContextProvider,
            networkServiceProvider);

    // Uncached. Its only consumers here are the application injector and the Firebase instance-ID
    // service injector.
    this.pushRepositoryProvider =
        PushRepository_Factory.create(
            provideApiServiceProvider,
            appConfigRepositoryProvider,
            provideSharedPreferencesProvider,
            manifestRepositoryProvider);

    // Cached, so SearchPresenter and the application both receive this one instance.
    this.searchRepositoryProvider =
        DoubleCheck.provider(
            SearchRepository_Factory.create(
                databaseRepositoryProvider,
                appConfigRepositoryProvider,
                provideApiServiceProvider,
                networkServiceProvider));

    // Takes eleven providers, matched by position to the parameters of this injector's create
    // method. Reordering them would either fail to compile or assign providers to the wrong
    // fields.
    this.gZApplicationMembersInjector =
        GZApplication_MembersInjector.create(
            basePresenterProvider,
            appConfigRepositoryProvider,
            manifestRepositoryProvider,
            versionFileRepositoryProvider,
            routingServiceProvider,
            networkServiceProvider,
            provideSharedPreferencesProvider,
            provideRestClientProvider,
            pushRepositoryProvider,
            searchRepositoryProvider,
            databaseRepositoryProvider);

    // Supplies preferences and a BasePresenter. Most screen injectors below pass these same two
    // providers first and then add their own presenter, so one call fills both the base fields and
    // the screen's fields.
    this.baseActivityMembersInjector =
        BaseActivity_MembersInjector.create(
            provideSharedPreferencesProvider, basePresenterProvider);

    // Needs only preferences. The startup screen's injector takes just this presenter, without the
    // base preferences and BasePresenter pair that the other activities receive.
    this.startupPresenterProvider =
        StartupPresenter_Factory.create(provideSharedPreferencesProvider);

    this.startupActivityMembersInjector =
        StartupActivity_MembersInjector.create(startupPresenterProvider);

    // Shares the cached app config, location and database providers with BasePresenter, so both
    // presenters on the main screen see the same repositories.
    this.mainPresenterProvider =
        MainPresenter_Factory.create(
            appConfigRepositoryProvider,
            locationRepositoryProvider,
            provideSharedPreferencesProvider,
            parkingRepositoryProvider,
            databaseRepositoryProvider);

    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            provideSharedPreferencesProvider, basePresenterProvider, mainPresenterProvider);

    this.physicianDetailPresenterProvider =
        PhysicianDetailPresenter_Factory.create(databaseRepositoryProvider);

    this.physicianDetailActivityMembersInjector =
        PhysicianDetailActivity_MembersInjector.create(
            provideSharedPreferencesProvider,
            basePresenterProvider,
            physicianDetailPresenterProvider);

    // Receives a no-op injector like pcaps, so it relies on the database and location providers
    // alone.
    this.placeDetailPresenterProvider =
        PlaceDetailPresenter_Factory.create(
            MembersInjectors.<PlaceDetailPresenter>noOp(),
            databaseRepositoryProvider,
            locationRepositoryProvider);

    this.placeDetailActivityMembersInjector =
        PlaceDetailActivity_MembersInjector.create(
            provideSharedPreferencesProvider, basePresenterProvider, placeDetailPresenterProvider);

    this.routePreviewPresenterProvider =
        RoutePreviewPresenter_Factory.create(
            databaseRepositoryProvider,
            locationRepositoryProvider,
            parkingRepositoryProvider,
            routingServiceProvider,
            provideSharedPreferencesProvider,
            networkServiceProvider);

    this.routePreviewActivityMembersInjector =
        RoutePreviewActivity_MembersInjector.create(
            provideSharedPreferencesProvider,
            basePresenterProvider,
            routePreviewPresenterProvider);

    this.mapsLocationsPresenterProvider =
        MapsLocationsPresenter_Factory.create(locationRepositoryProvider);

    this.mapsLocationsActivityMembersInjector =
        MapsLocationsActivity_MembersInjector.create(
            provideSharedPreferencesProvider, basePresenterProvider, mapsLocationsPresenterProvider);

    this.aboutPresenterProvider = AboutPresenter_Factory.create(appConfigRepositoryProvider);

    this.aboutActivityMembersInjector =
        AboutActivity_MembersInjector.create(
            provideSharedPreferencesProvider, basePresenterProvider, aboutPresenterProvider);

    this.webViewPresenterProvider = WebViewPresenter_Factory.create(appConfigRepositoryProvider);

    this.webViewActivityMembersInjector =
        WebViewActivity_MembersInjector.create(
            provideSharedPreferencesProvider, basePresenterProvider, webViewPresenterProvider);

    // Assigned here so that it exists before the food menu and home presenters that take it.
    this.feedRepositoryProvider =
        FeedRepository_Factory.create(
            MembersInjectors.<FeedRepository>noOp(),
            provideApiServiceProvider,
            provideSharedPreferencesProvider,
            provideContextProvider,
            networkServiceProvider);

    // Each presenter from this factory receives its feed repository from the uncached feed
    // provider.
    this.foodMenuPresenterProvider = FoodMenuPresenter_Factory.create(feedRepositoryProvider);

    this.foodMenuActivityMembersInjector =
        FoodMenuActivity_MembersInjector.create(
            provideSharedPreferencesProvider, basePresenterProvider, foodMenuPresenterProvider);

    this.parkingPresenterProvider =
        ParkingPresenter_Factory.create(
            locationRepositoryProvider,
            databaseRepositoryProvider,
            routingServiceProvider,
            parkingRepositoryProvider);

    this.parkingActivityMembersInjector =
        ParkingActivity_MembersInjector.create(
            provideSharedPreferencesProvider, basePresenterProvider, parkingPresenterProvider);

    // The indoor navigation presenter factory takes no inputs, so it is created inline instead of
    // being kept in a field. The injector calls it during each injection.
    this.indoorNavActivityMembersInjector =
        IndoorNavActivity_MembersInjector.create(
            provideSharedPreferencesProvider, basePresenterProvider, IndoorNavPresenter_Factory.create());

    this.homePresenterProvider =
        HomePresenter_Factory.create(
            appConfigRepositoryProvider,
            locationRepositoryProvider,
            feedRepositoryProvider,
            databaseRepositoryProvider);

    // Fragment injectors receive only their presenter, not the base preferences and BasePresenter.
    // SearchFragment is the one exception and also gets preferences.
    this.homeFragmentMembersInjector = HomeFragment_MembersInjector.create(homePresenterProvider);

    this.searchPresenterProvider =
        SearchPresenter_Factory.create(
            searchRepositoryProvider,
            databaseRepositoryProvider,
            appConfigRepositoryProvider,
            locationRepositoryProvider,
            routingServiceProvider);

    // The presenter comes before preferences here, the reverse of the activity injectors, to match
    // this injector's create signature.
    this.searchFragmentMembersInjector =
        SearchFragment_MembersInjector.create(
            searchPresenterProvider, provideSharedPreferencesProvider);

    // Takes a no-op injector and six providers, including the uncached parking one. Each presenter
    // therefore gets parking from the factory while sharing location and routing.
    this.indoorMapPresenterProvider =
        IndoorMapPresenter_Factory.create(
            MembersInjectors.<IndoorMapPresenter>noOp(),
            databaseRepositoryProvider,
            appConfigRepositoryProvider,
            locationRepositoryProvider,
            parkingRepositoryProvider,
            routingServiceProvider,
            provideSharedPreferencesProvider);

    this.indoorMapFragmentMembersInjector =
        IndoorMapFragment_MembersInjector.create(indoorMapPresenterProvider);

    this.outdoorMapPresenterProvider =
        OutdoorMapPresenter_Factory.create(
            MembersInjectors.<OutdoorMapPresenter>noOp(),
            appConfigRepositoryProvider,
            databaseRepositoryProvider);

    this.outdoorMapFragmentMembersInjector =
        OutdoorMapFragment_MembersInjector.create(outdoorMapPresenterProvider);

    // The menu presenter factory has no inputs either, so it is built inline, the same way the
    // indoor navigation one is.
    this.menuFragmentMembersInjector =
        MenuFragment_MembersInjector.create(MenuPresenter_Factory.create());

    this.debugPresenterProvider = DebugPresenter_Factory.create(locationRepositoryProvider);

    this.debugFragmentMembersInjector =
        DebugFragment_MembersInjector.create(debugPresenterProvider);

    this.pcapSettingsPresenterProvider =
        PcapSettingsPresenter_Factory.create(databaseRepositoryProvider);

    this.pcapSettingsFragmentMembersInjector =
        PcapSettingsFragment_MembersInjector.create(pcapSettingsPresenterProvider);

    // Gets its pcaps repositories straight from the uncached provider, not through
    // LocationRepository.
    this.pcapListPresenterProvider = PcapListPresenter_Factory.create(pcapsRepositoryProvider);

    this.pcapListFragmentMembersInjector =
        PcapListFragment_MembersInjector.create(pcapListPresenterProvider);

    // Adapters get their fields after they already exist. The search adapter needs only the
    // database and location repositories, both cached.
    this.baseSearchAdapterMembersInjector =
        BaseSearchAdapter_MembersInjector.create(
            databaseRepositoryProvider, locationRepositoryProvider);

    // The only adapter injector given the uncached parking provider. App config, location and
    // database are shared with the rest of the graph.
    this.dashboardCardsAdapterMembersInjector =
        DashboardCardsAdapter_MembersInjector.create(
            appConfigRepositoryProvider,
            parkingRepositoryProvider,
            locationRepositoryProvider,
            databaseRepositoryProvider);

    this.physicianPracticesAdapterMembersInjector =
        PhysicianPracticesAdapter_MembersInjector.create(locationRepositoryProvider);

    this.parkingLevelsAdapterMembersInjector =
        ParkingLevelsAdapter_MembersInjector.create(
            routingServiceProvider, databaseRepositoryProvider);

    this.levelCardsAdapterMembersInjector =
        LevelCardsAdapter_MembersInjector.create(databaseRepositoryProvider);

    // The messaging service reads the cached app config, while the instance-ID service below gets
    // a push repository from the uncached provider.
    this.gZFirebaseMessagingServiceMembersInjector =
        GZFirebaseMessagingService_MembersInjector.create(appConfigRepositoryProvider);

    this.gZFirebaseInstanceIDServiceMembersInjector =
        GZFirebaseInstanceIDService_MembersInjector.create(pushRepositoryProvider);

    // The connectivity service receives the same cached NetworkService that the repositories and
    // presenters hold.
    this.connectivityChangeServiceMembersInjector =
        ConnectivityChangeService_MembersInjector.create(networkServiceProvider);

    this.bluetoothReceiverMembersInjector =
        BluetoothReceiver_MembersInjector.create(locationRepositoryProvider);

    // Both inputs are cached, so the interceptor uses the same Context the RestClient was built
    // with.
    this.sessionRequestInterceptorMembersInjector =
        SessionRequestInterceptor_MembersInjector.create(
            provideSharedPreferencesProvider, provideContextProvider);

    this.analyticsManagerMembersInjector =
        AnalyticsManager_MembersInjector.create(locationRepositoryProvider);

    this.settingsUtilMembersInjector =
        SettingsUtil_MembersInjector.create(provideSharedPreferencesProvider);

    // ActionHandler is the only helper given the uncached dashboard provider, so it obtains its
    // dashboard repository from the factory.
    this.actionHandlerMembersInjector =
        ActionHandler_MembersInjector.create(dashboardRepositoryProvider);
  }

  /**
   * Calling this first builds every cached object that the eleven application providers lead to.
   * Later injections reuse those instances.
   */
  @Override
  public void inject(GZApplication application) {
    gZApplicationMembersInjector.injectMembers(application);
  }

  /**
   * Fills only preferences and BasePresenter. Overloads are chosen by the static type, so a screen
   * passed through a BaseActivity reference gets none of its own presenter fields.
   */
  @Override
  public void inject(BaseActivity activity) {
    baseActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(StartupActivity startupActivity) {
    startupActivityMembersInjector.injectMembers(startupActivity);
  }

  /**
   * A reference typed as MainActivity reaches this overload, which fills the base fields and the
   * MainPresenter in one call.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(PhysicianDetailActivity physicianDetailActivity) {
    physicianDetailActivityMembersInjector.injectMembers(physicianDetailActivity);
  }

  @Override
  public void inject(PlaceDetailActivity placeDetailActivity) {
    placeDetailActivityMembersInjector.injectMembers(placeDetailActivity);
  }

  @Override
  public void inject(RoutePreviewActivity routePreviewActivity) {
    routePreviewActivityMembersInjector.injectMembers(routePreviewActivity);
  }

  @Override
  public void inject(MapsLocationsActivity mapsLocationsActivity) {
    mapsLocationsActivityMembersInjector.injectMembers(mapsLocationsActivity);
  }

  @Override
  public void inject(AboutActivity aboutActivity) {
    aboutActivityMembersInjector.injectMembers(aboutActivity);
  }

  @Override
  public void inject(WebViewActivity webViewActivity) {
    webViewActivityMembersInjector.injectMembers(webViewActivity);
  }

  @Override
  public void inject(FoodMenuActivity foodMenuActivity) {
    foodMenuActivityMembersInjector.injectMembers(foodMenuActivity);
  }

  @Override
  public void inject(ParkingActivity parkingActivity) {
    parkingActivityMembersInjector.injectMembers(parkingActivity);
  }

  /**
   * The presenter comes from the inline factory handed to this injector, so it is created during
   * this call.
   */
  @Override
  public void inject(IndoorNavActivity indoorNavActivity) {
    indoorNavActivityMembersInjector.injectMembers(indoorNavActivity);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    homeFragmentMembersInjector.injectMembers(homeFragment);
  }

  @Override
  public void inject(SearchFragment searchFragment) {
    searchFragmentMembersInjector.injectMembers(searchFragment);
  }

  @Override
  public void inject(IndoorMapFragment indoorMapFragment) {
    indoorMapFragmentMembersInjector.injectMembers(indoorMapFragment);
  }

  @Override
  public void inject(OutdoorMapFragment outdoorMapFragment) {
    outdoorMapFragmentMembersInjector.injectMembers(outdoorMapFragment);
  }

  /**
   * The presenter comes from the input-free factory created inline during initialize.
   */
  @Override
  public void inject(MenuFragment menuFragment) {
    menuFragmentMembersInjector.injectMembers(menuFragment);
  }

  @Override
  public void inject(DebugFragment debugFragment) {
    debugFragmentMembersInjector.injectMembers(debugFragment);
  }

  @Override
  public void inject(PcapSettingsFragment pcapSettingsFragment) {
    pcapSettingsFragmentMembersInjector.injectMembers(pcapSettingsFragment);
  }

  @Override
  public void inject(PcapListFragment pcapListFragment) {
    pcapListFragmentMembersInjector.injectMembers(pcapListFragment);
  }

  @Override
  public void inject(BaseSearchAdapter baseSearchAdapter) {
    baseSearchAdapterMembersInjector.injectMembers(baseSearchAdapter);
  }

  @Override
  public void inject(DashboardCardsAdapter dashboardCardsAdapter) {
    dashboardCardsAdapterMembersInjector.injectMembers(dashboardCardsAdapter);
  }

  @Override
  public void inject(PhysicianPracticesAdapter physicianPracticesAdapter) {
    physicianPracticesAdapterMembersInjector.injectMembers(physicianPracticesAdapter);
  }

  @Override
  public void inject(ParkingLevelsAdapter parkingLevelsAdapter) {
    parkingLevelsAdapterMembersInjector.injectMembers(parkingLevelsAdapter);
  }

  @Override
  public void inject(LevelCardsAdapter levelCardsAdapter) {
    levelCardsAdapterMembersInjector.injectMembers(levelCardsAdapter);
  }

  @Override
  public void inject(GZFirebaseMessagingService gzFirebaseMessagingService) {
    gZFirebaseMessagingServiceMembersInjector.injectMembers(gzFirebaseMessagingService);
  }

  @Override
  public void inject(GZFirebaseInstanceIDService gzFirebaseInstanceIDService) {
    gZFirebaseInstanceIDServiceMembersInjector.injectMembers(gzFirebaseInstanceIDService);
  }

  /**
   * A no-op injector leaves the passed service unchanged. The instance the graph actually shares
   * is the one from the cached provider.
   */
  @Override
  public void inject(NetworkService networkService) {
    MembersInjectors.<NetworkService>noOp().injectMembers(networkService);
  }

  @Override
  public void inject(ConnectivityChangeService connectivityChangeService) {
    connectivityChangeServiceMembersInjector.injectMembers(connectivityChangeService);
  }

  @Override
  public void inject(BluetoothReceiver bluetoothReceiver) {
    bluetoothReceiverMembersInjector.injectMembers(bluetoothReceiver);
  }

  @Override
  public void inject(SessionRequestInterceptor sessionRequestInterceptor) {
    sessionRequestInterceptorMembersInjector.injectMembers(sessionRequestInterceptor);
  }

  @Override
  public void inject(AnalyticsManager analyticsManager) {
    analyticsManagerMembersInjector.injectMembers(analyticsManager);
  }

  @Override
  public void inject(SettingsUtil settingsUtil) {
    settingsUtilMembersInjector.injectMembers(settingsUtil);
  }

  @Override
  public void inject(ActionHandler actionHandler) {
    actionHandlerMembersInjector.injectMembers(actionHandler);
  }

  /**
   * Collects the component's only external input, the AppModule, and hands itself to the private
   * constructor.
   */
  public static final class Builder {
    /**
     * Stays null until appModule is called, and build checks it before any provider reads it.
     */
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      // Fails early with the module's canonical class name in the message, before initialize can
      // pass a null module to the module factories.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Throws NullPointerException at once through checkNotNull on null, and returns this Builder
     * so calls can be chained. Calling it twice keeps only the last module.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
