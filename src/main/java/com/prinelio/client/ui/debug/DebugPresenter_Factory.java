/*
 * Builds a DebugPresenter on each get call, passing it the LocationRepository that the stored
 * provider returns at that moment.
 */
package com.prinelio.client.ui.debug;

import com.prinelio.client.data.repository.LocationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DebugPresenter_Factory implements Factory<DebugPresenter> {
  private final Provider<LocationRepository> locationRepositoryProvider;

  public DebugPresenter_Factory(Provider<LocationRepository> locationRepositoryProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public DebugPresenter get() {
    // A new presenter is constructed per call, and whether presenters share one repository depends
    // on the provider.
    return new DebugPresenter(locationRepositoryProvider.get());
  }

  public static Factory<DebugPresenter> create(
      Provider<LocationRepository> locationRepositoryProvider) {
    return new DebugPresenter_Factory(locationRepositoryProvider);
  }
}
