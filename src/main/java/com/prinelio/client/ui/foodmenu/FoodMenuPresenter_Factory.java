/*
 * Builds a FoodMenuPresenter on each get call from the FeedRepository that the stored provider
 * returns at that time.
 */
package com.prinelio.client.ui.foodmenu;

import com.prinelio.client.data.repository.FeedRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FoodMenuPresenter_Factory implements Factory<FoodMenuPresenter> {
  private final Provider<FeedRepository> feedRepositoryProvider;

  public FoodMenuPresenter_Factory(Provider<FeedRepository> feedRepositoryProvider) {
    this.feedRepositoryProvider = feedRepositoryProvider;
  }

  @Override
  public FoodMenuPresenter get() {
    // Every call makes a new presenter, and whether the repository is shared is up to the
    // provider.
    return new FoodMenuPresenter(feedRepositoryProvider.get());
  }

  public static Factory<FoodMenuPresenter> create(
      Provider<FeedRepository> feedRepositoryProvider) {
    return new FoodMenuPresenter_Factory(feedRepositoryProvider);
  }
}
