/*
 * Sets the locationRepository field of an already created BluetoothReceiver from a
 * LocationRepository provider. create wraps the provider, and injectMembers rejects a null
 * receiver with a NullPointerException. Otherwise it asks the provider once per call and
 * overwrites any value the field held.
 */
package com.prinelio.client.data.service;

import com.prinelio.client.data.repository.LocationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BluetoothReceiver_MembersInjector implements MembersInjector<BluetoothReceiver> {
  private final Provider<LocationRepository> locationRepositoryProvider;

  public BluetoothReceiver_MembersInjector(
      Provider<LocationRepository> locationRepositoryProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  public static MembersInjector<BluetoothReceiver> create(
      Provider<LocationRepository> locationRepositoryProvider) {
    return new BluetoothReceiver_MembersInjector(locationRepositoryProvider);
  }

  @Override
  public void injectMembers(BluetoothReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.locationRepository = locationRepositoryProvider.get();
  }
}
