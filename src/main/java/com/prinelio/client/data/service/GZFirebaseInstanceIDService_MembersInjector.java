/*
 * Hands a PushRepository to a GZFirebaseInstanceIDService by writing its pushRepository field
 * after the service already exists. The injector is built through create around a single provider.
 * Each injectMembers call first checks the target for null and throws NullPointerException if it
 * is, then asks the provider and stores the result.
 */
package com.prinelio.client.data.service;

import com.prinelio.client.data.repository.PushRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GZFirebaseInstanceIDService_MembersInjector
    implements MembersInjector<GZFirebaseInstanceIDService> {
  private final Provider<PushRepository> pushRepositoryProvider;

  public GZFirebaseInstanceIDService_MembersInjector(
      Provider<PushRepository> pushRepositoryProvider) {
    this.pushRepositoryProvider = pushRepositoryProvider;
  }

  public static MembersInjector<GZFirebaseInstanceIDService> create(
      Provider<PushRepository> pushRepositoryProvider) {
    return new GZFirebaseInstanceIDService_MembersInjector(pushRepositoryProvider);
  }

  @Override
  public void injectMembers(GZFirebaseInstanceIDService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.pushRepository = pushRepositoryProvider.get();
  }
}
