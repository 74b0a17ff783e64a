package it.synonor.cyrotor.authentication.notificationactivation;

/**
 * Fully qualified class name of the ViewModel.
 */
public final class NotificationActivationViewModelName {
  /**
   * This must match the ViewModel's real class name, since the key is derived from it.
   */
  public static String viewModelClassName() {
    return "it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationViewModel";
  }
}
