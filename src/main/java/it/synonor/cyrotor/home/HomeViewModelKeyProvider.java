package it.synonor.cyrotor.home;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * ViewModel key provider for the home ViewModel.
 */
public final class HomeViewModelKeyProvider implements Factory<String> {
  /**
   * Returns the key for the {@link HomeViewModel} view model.
   */
  public static String viewModelKey() {
    // The key is derived only from the class name string returned by HomeViewModelName.
    return Preconditions.checkNotNullFromProvides(HomeViewModelName.viewModelClassName());
  }

  @Override
  public String get() {
    return viewModelKey();
  }
}
