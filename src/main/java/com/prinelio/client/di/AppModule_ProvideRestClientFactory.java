/*
 * Builds a RestClient on demand: each get call pulls a Context from the stored provider and passes
 * it to AppModule.provideRestClient, and create is a static shortcut for the constructor.
 */
package com.prinelio.client.di;

import android.content.Context;

import com.prinelio.client.data.rest.RestClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideRestClientFactory implements Factory<RestClient> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideRestClientFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RestClient get() {
    // If the module returns a null RestClient, this throws a NullPointerException with this
    // message, so callers never receive null.
    return Preconditions.checkNotNull(module.provideRestClient(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RestClient> create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideRestClientFactory(module, contextProvider);
  }
}
