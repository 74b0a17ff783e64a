package it.synonor.cyrotor.home;

import keys.Keys;
import provider.ValueProvider;

/**
 * ViewModel key provider for the home ViewModel.
 */
public final class HomeViewModelKeyProvider implements ValueProvider {
  /**
   * Returns the key for the {@link HomeViewModel} view model.
   */
  public static String viewModelKey() {
    // The key is derived only from the class name string returned by HomeViewModelName.
    return Keys.of(HomeViewModelName.viewModelClassName());
  }
}
