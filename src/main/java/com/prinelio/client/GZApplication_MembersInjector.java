/*
 * Fills the injectable fields of an existing GZApplication from eleven providers, one per field. A
 * caller builds the injector once through create, passing the providers in the fixed parameter
 * order, and then calls injectMembers on the application object. The injector keeps only the
 * providers and holds no other state. Each injectMembers call asks every provider for a value at
 * that moment, so whether the application gets shared or fresh objects depends on how each
 * provider is bound, not on this code.
 */
package com.prinelio.client;

import android.content.SharedPreferences;

import com.prinelio.client.data.repository.AppConfigRepository;
import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.ManifestRepository;
import com.prinelio.client.data.repository.PushRepository;
import com.prinelio.client.data.repository.SearchRepository;
import com.prinelio.client.data.repository.VersionFileRepository;
import com.prinelio.client.data.rest.RestClient;
import com.prinelio.client.data.service.NetworkService;
import com.prinelio.client.ui.base.BasePresenter;
import com.prinelio.map.RoutingService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * All eleven provider references are final and are read only inside injectMembers, so one injector
 * can be reused for several instances.
 */
public final class GZApplication_MembersInjector implements MembersInjector<GZApplication> {
  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<ManifestRepository> manifestRepositoryProvider;

  private final Provider<VersionFileRepository> versionFileRepositoryProvider;

  private final Provider<RoutingService> routingServiceProvider;

  private final Provider<NetworkService> networkServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<RestClient> restClientProvider;

  private final Provider<PushRepository> pushRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  /**
   * Stores the providers without calling get on any of them, so no dependency is built while the
   * injector is being set up; parameter order must match create.
   */
  public GZApplication_MembersInjector(Provider<BasePresenter> basePresenterProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<ManifestRepository> manifestRepositoryProvider,
      Provider<VersionFileRepository> versionFileRepositoryProvider,
      Provider<RoutingService> routingServiceProvider,
      Provider<NetworkService> networkServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<RestClient> restClientProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.basePresenterProvider = basePresenterProvider;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.manifestRepositoryProvider = manifestRepositoryProvider;
    this.versionFileRepositoryProvider = versionFileRepositoryProvider;
    this.routingServiceProvider = routingServiceProvider;
    this.networkServiceProvider = networkServiceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.restClientProvider = restClientProvider;
    this.pushRepositoryProvider = pushRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  /**
   * Only forwards to the constructor with the parameters in the same order; since every provider
   * type is distinct, a swapped pair fails to compile rather than wiring the wrong object.
   */
  public static MembersInjector<GZApplication> create(
      Provider<BasePresenter> basePresenterProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<ManifestRepository> manifestRepositoryProvider,
      Provider<VersionFileRepository> versionFileRepositoryProvider,
      Provider<RoutingService> routingServiceProvider,
      Provider<NetworkService> networkServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<RestClient> restClientProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new GZApplication_MembersInjector(basePresenterProvider, appConfigRepositoryProvider,
        manifestRepositoryProvider, versionFileRepositoryProvider, routingServiceProvider,
        networkServiceProvider, sharedPreferencesProvider, restClientProvider,
        pushRepositoryProvider, searchRepositoryProvider, databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(GZApplication instance) {
    // Rejects a null target with a NullPointerException before any provider is touched, so no
    // dependency is created for a call that cannot succeed.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled top to bottom in the order shown; if one provider's get throws, fields
    // assigned earlier keep their new values and later ones stay as they were.
    instance.basePresenter = basePresenterProvider.get();
    instance.appConfigRepository = appConfigRepositoryProvider.get();
    instance.manifestRepository = manifestRepositoryProvider.get();
    instance.versionFileRepository = versionFileRepositoryProvider.get();
    instance.routingService = routingServiceProvider.get();
    instance.networkService = networkServiceProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.restClient = restClientProvider.get();
    instance.pushRepository = pushRepositoryProvider.get();
    instance.searchRepository = searchRepositoryProvider.get();
    instance.databaseRepository = databaseRepositoryProvider.get();
  }
}
