package it.synonor.cyrotor.authentication.notificationactivation;

/**
 * Injects the dependencies of {@link NotificationActivationActivity}.
 */
public interface NotificationActivationActivityInjector {
  /**
   * Called by the generated component to set the activity's injected members.
   */
  void injectActivity(NotificationActivationActivity activity);
}
