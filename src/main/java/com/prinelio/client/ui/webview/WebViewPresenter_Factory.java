/*
 * Builds WebViewPresenter instances on demand: get fetches an AppConfigRepository from the stored
 * provider and hands it to the presenter constructor. create is only a static shortcut for the
 * constructor and resolves nothing.
 */
package com.prinelio.client.ui.webview;

import com.prinelio.client.data.repository.AppConfigRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebViewPresenter_Factory implements Factory<WebViewPresenter> {
  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  public WebViewPresenter_Factory(Provider<AppConfigRepository> appConfigRepositoryProvider) {
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
  }

  @Override
  public WebViewPresenter get() {
    return new WebViewPresenter(appConfigRepositoryProvider.get());
  }

  public static Factory<WebViewPresenter> create(
      Provider<AppConfigRepository> appConfigRepositoryProvider) {
    return new WebViewPresenter_Factory(appConfigRepositoryProvider);
  }
}
