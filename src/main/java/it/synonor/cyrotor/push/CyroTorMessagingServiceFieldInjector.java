package it.synonor.cyrotor.push;

import app.push.DeviceApi;

/**
 * Field injection for {@link CyroTorFirebaseMessagingService}.
 */
public final class CyroTorMessagingServiceFieldInjector {
  /**
   * Sets the push repository of the given service.
   * @param service The {@link it.synonor.cyrotor.push.CyroTorFirebaseMessagingService} to inject.
   * @param pushRepository The {@link DeviceApi} set as the service's pushRepository.
   */
  public static void injectService(CyroTorFirebaseMessagingService service,
      DeviceApi pushRepository) {
    // Writes the field directly, so pushRepository must stay non-private and reachable from this
    // package.
    service.pushRepository = pushRepository;
  }
}
