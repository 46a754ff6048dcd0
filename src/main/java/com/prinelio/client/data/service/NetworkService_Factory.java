/*
 * Constructs NetworkService objects from a Context and an ApiService, each taken from its own
 * provider when get runs. create only wraps the two providers, and no field injection follows. A
 * new NetworkService is built on every get call, with the Context requested before the ApiService.
 */
package com.prinelio.client.data.service;

import android.content.Context;

import com.prinelio.client.data.rest.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkService_Factory implements Factory<NetworkService> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  public NetworkService_Factory(
      Provider<Context> contextProvider, Provider<ApiService> apiServiceProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public NetworkService get() {
    return new NetworkService(contextProvider.get(), apiServiceProvider.get());
  }

  public static Factory<NetworkService> create(
      Provider<Context> contextProvider, Provider<ApiService> apiServiceProvider) {
    return new NetworkService_Factory(contextProvider, apiServiceProvider);
  }
}
