/*
 * Sets an ActionHandler's dashboardRepository field from a stored provider. create and the
 * constructor only keep the provider, and each injectMembers call fetches a repository and assigns
 * it straight to the field, so that field must stay non-private and writable from this package.
 */
package com.prinelio.client.util;

import com.prinelio.client.data.repository.DashboardRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActionHandler_MembersInjector implements MembersInjector<ActionHandler> {
  private final Provider<DashboardRepository> dashboardRepositoryProvider;

  public ActionHandler_MembersInjector(
      Provider<DashboardRepository> dashboardRepositoryProvider) {
    this.dashboardRepositoryProvider = dashboardRepositoryProvider;
  }

  public static MembersInjector<ActionHandler> create(
      Provider<DashboardRepository> dashboardRepositoryProvider) {
    return new ActionHandler_MembersInjector(dashboardRepositoryProvider);
  }

  @Override
  public void injectMembers(ActionHandler instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dashboardRepository = dashboardRepositoryProvider.get();
  }
}
