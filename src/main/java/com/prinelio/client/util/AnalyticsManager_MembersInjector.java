/*
 * Hands an AnalyticsManager its LocationRepository. The provider is kept from the constructor or
 * create. injectMembers first refuses a null target with a NullPointerException, then asks that
 * provider for a repository and writes it into the locationRepository field, which must therefore
 * be non-private.
 */
package com.prinelio.client.util;

import com.prinelio.client.data.repository.LocationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AnalyticsManager_MembersInjector implements MembersInjector<AnalyticsManager> {
  private final Provider<LocationRepository> locationRepositoryProvider;

  public AnalyticsManager_MembersInjector(
      Provider<LocationRepository> locationRepositoryProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  public static MembersInjector<AnalyticsManager> create(
      Provider<LocationRepository> locationRepositoryProvider) {
    return new AnalyticsManager_MembersInjector(locationRepositoryProvider);
  }

  @Override
  public void injectMembers(AnalyticsManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.locationRepository = locationRepositoryProvider.get();
  }
}
