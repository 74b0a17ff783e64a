package it.synonor.cyrotor.authentication.notificationactivation;

import keys.Keys;
import provider.ValueProvider;

/**
 * ViewModel key provider for the notification activation ViewModel.
 */
public final class NotificationActivationViewModelKeyProvider implements ValueProvider {
  /**
   * Returns the key for the {@link NotificationActivationViewModel} view model.
   */
  public static String viewModelKey() {
    // The key is derived only from the class name string, so renaming the ViewModel means updating
    // that string.
    return Keys.of(NotificationActivationViewModelName.viewModelClassName());
  }
}
