/*
 * Assigns an AppConfigRepository to the appConfigRepository field of a GZFirebaseMessagingService
 * that was constructed elsewhere. create stores the provider, and injectMembers refuses a null
 * service with a NullPointerException. Otherwise it requests the repository from the provider on
 * every call and writes it straight into the field, replacing any earlier value.
 */
package com.prinelio.client.data.service;

import com.prinelio.client.data.repository.AppConfigRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GZFirebaseMessagingService_MembersInjector
    implements MembersInjector<GZFirebaseMessagingService> {
  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  public GZFirebaseMessagingService_MembersInjector(
      Provider<AppConfigRepository> appConfigRepositoryProvider) {
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
  }

  public static MembersInjector<GZFirebaseMessagingService> create(
      Provider<AppConfigRepository> appConfigRepositoryProvider) {
    return new GZFirebaseMessagingService_MembersInjector(appConfigRepositoryProvider);
  }

  @Override
  public void injectMembers(GZFirebaseMessagingService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appConfigRepository = appConfigRepositoryProvider.get();
  }
}
