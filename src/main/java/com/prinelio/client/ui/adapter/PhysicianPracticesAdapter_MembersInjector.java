/*
 * Sets the single locationRepository field of a PhysicianPracticesAdapter from a provider held by
 * the injector; create simply wraps the constructor.
 */
package com.prinelio.client.ui.adapter;

import com.prinelio.client.data.repository.LocationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhysicianPracticesAdapter_MembersInjector implements MembersInjector<PhysicianPracticesAdapter> {
  private final Provider<LocationRepository> locationRepositoryProvider;

  public PhysicianPracticesAdapter_MembersInjector(
      Provider<LocationRepository> locationRepositoryProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  public static MembersInjector<PhysicianPracticesAdapter> create(
      Provider<LocationRepository> locationRepositoryProvider) {
    return new PhysicianPracticesAdapter_MembersInjector(locationRepositoryProvider);
  }

  @Override
  public void injectMembers(PhysicianPracticesAdapter instance) {
    // A null target fails at once with a NullPointerException, so the provider is never asked for
    // a repository that would be discarded.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection, so whether adapters share one LocationRepository
    // depends on the provider's scope.
    instance.locationRepository = locationRepositoryProvider.get();
  }
}
