package it.synonor.cyrotor.push;

/**
 * Injects the dependencies of {@link CyroTorFirebaseMessagingService}.
 */
public interface CyroTorMessagingServiceInjector {
  /**
   * Called by the generated component to set the service's injected members.
   */
  void injectService(CyroTorFirebaseMessagingService service);
}
