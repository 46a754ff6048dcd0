/*
 * Injects a NetworkService into the networkService field of a ConnectivityChangeService that was
 * constructed elsewhere. injectMembers throws NullPointerException for a null target; otherwise it
 * fetches the service from its provider on each call and assigns it directly.
 */
package com.prinelio.client.data.service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectivityChangeService_MembersInjector
    implements MembersInjector<ConnectivityChangeService> {
  private final Provider<NetworkService> networkServiceProvider;

  public ConnectivityChangeService_MembersInjector(
      Provider<NetworkService> networkServiceProvider) {
    this.networkServiceProvider = networkServiceProvider;
  }

  public static MembersInjector<ConnectivityChangeService> create(
      Provider<NetworkService> networkServiceProvider) {
    return new ConnectivityChangeService_MembersInjector(networkServiceProvider);
  }

  @Override
  public void injectMembers(ConnectivityChangeService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.networkService = networkServiceProvider.get();
  }
}
