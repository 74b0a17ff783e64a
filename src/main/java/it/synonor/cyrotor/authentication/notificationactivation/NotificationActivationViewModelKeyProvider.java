package it.synonor.cyrotor.authentication.notificationactivation;

import dagger.internal.Preconditions;

/**
 * ViewModel key provider for the notification activation ViewModel.
 */
public final class NotificationActivationViewModelKeyProvider {
  /**
   * Returns the key for the {@link NotificationActivationViewModel} view model.
   */
  public static String viewModelKey() {
    // The key is derived only from the class name string, so renaming the ViewModel means updating
    // that string.
    return Preconditions.checkNotNullFromProvides(NotificationActivationViewModelName.viewModelClassName());
  }
}
