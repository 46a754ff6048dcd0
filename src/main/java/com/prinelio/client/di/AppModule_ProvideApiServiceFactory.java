/*
 * Builds an ApiService on demand: each get call fetches a RestClient from the stored provider and
 * hands it to AppModule.provideApiService, so whether the client is reused depends on that
 * provider.
 */
package com.prinelio.client.di;

import com.prinelio.client.data.rest.ApiService;
import com.prinelio.client.data.rest.RestClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final AppModule module;

  private final Provider<RestClient> restClientProvider;

  public AppModule_ProvideApiServiceFactory(AppModule module,
      Provider<RestClient> restClientProvider) {
    this.module = module;
    this.restClientProvider = restClientProvider;
  }

  @Override
  public ApiService get() {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // method returns null.
    return Preconditions.checkNotNull(module.provideApiService(restClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiService> create(AppModule module,
      Provider<RestClient> restClientProvider) {
    return new AppModule_ProvideApiServiceFactory(module, restClientProvider);
  }
}
