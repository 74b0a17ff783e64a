package it.synonor.cyrotor.home;

/**
 * Injects the dependencies of {@link HomeActivity}.
 */
public interface HomeActivityInjector {
  /**
   * Called by the generated component to set HomeActivity's injected members.
   */
  void injectHomeActivity(HomeActivity activity);
}
