/*
 * Creates MapsLocationsPresenter objects by passing the location repository from its single
 * provider into the constructor. get asks the provider each time, so whether presenters share one
 * repository rests on that provider; create only forwards to the constructor.
 */
package com.prinelio.client.ui.map;

import com.prinelio.client.data.repository.LocationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapsLocationsPresenter_Factory implements Factory<MapsLocationsPresenter> {
  private final Provider<LocationRepository> locationRepositoryProvider;

  public MapsLocationsPresenter_Factory(Provider<LocationRepository> locationRepositoryProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public MapsLocationsPresenter get() {
    return new MapsLocationsPresenter(locationRepositoryProvider.get());
  }

  public static Factory<MapsLocationsPresenter> create(
      Provider<LocationRepository> locationRepositoryProvider) {
    return new MapsLocationsPresenter_Factory(locationRepositoryProvider);
  }
}
