/*
 * Injects three fields of a FoodMenuActivity (shared preferences, a base presenter and a food menu
 * presenter), each from its own Provider stored at construction. create and the constructor take
 * the providers in the same order. injectMembers reads each provider once per call, in a fixed
 * sequence.
 */
package com.prinelio.client.ui.foodmenu;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FoodMenuActivity_MembersInjector implements MembersInjector<FoodMenuActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<FoodMenuPresenter> foodMenuPresenterProvider;

  public FoodMenuActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<FoodMenuPresenter> foodMenuPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.foodMenuPresenterProvider = foodMenuPresenterProvider;
  }

  public static MembersInjector<FoodMenuActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<FoodMenuPresenter> foodMenuPresenterProvider) {
    return new FoodMenuActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider, foodMenuPresenterProvider);
  }

  @Override
  public void injectMembers(FoodMenuActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this order. If a later provider throws, the earlier fields keep their new
    // values and the rest stay as they were.
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.foodMenuPresenter = foodMenuPresenterProvider.get();
  }
}
