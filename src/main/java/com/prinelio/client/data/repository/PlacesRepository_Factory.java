package com.prinelio.client.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies a PlacesRepository built from a Context. Every get() call constructs a fresh instance.
 */
public final class PlacesRepository_Factory implements Factory<PlacesRepository> {
  private final Provider<Context> contextProvider;

  public PlacesRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlacesRepository get() {
    return new PlacesRepository(contextProvider.get());
  }

  public static Factory<PlacesRepository> create(Provider<Context> contextProvider) {
    return new PlacesRepository_Factory(contextProvider);
  }
}
