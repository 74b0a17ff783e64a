package it.synonor.cyrotor.authentication.notificationactivation;

/**
 * Injects the dependencies of {@link NotificationActivationFragment}.
 */
public interface NotificationActivationFragmentInjector {
  /**
   * Called by the generated component to set the fragment's injected members.
   */
  void injectFragment(NotificationActivationFragment fragment);
}
