/*
 * Injects dependencies into the Firebase messaging service when it is created. onCreate calls
 * inject before super.onCreate. inject takes the service component from a lazily built
 * ServiceComponentManager and passes the concrete CyroTorFirebaseMessagingService to
 * CyroTorMessagingServiceInjector.
 */
package it.synonor.cyrotor.push;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base that wires dependency injection into CyroTorFirebaseMessagingService; the concrete service
 * must extend this class.
 */
public abstract class CyroTorMessagingServiceBase extends FirebaseMessagingService implements GeneratedComponentManager<Object> {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Keeps injection to one pass per service instance.
   */
  private boolean injected = false;

  CyroTorMessagingServiceBase() {
  }

  /**
   * Returns the generated component manager {@link ServiceComponentManager}.
   */
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          // Checked again under the lock, so only one manager is ever stored.
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates a new component manager {@link ServiceComponentManager}.
   */
  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Runs before super.onCreate, so injected fields are already set when the superclass creation
    // steps run.
    inject();
    super.onCreate();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      CyroTorMessagingServiceInjector injector = ((CyroTorMessagingServiceInjector) generatedComponent());

      // Throws ClassCastException unless this object is a CyroTorFirebaseMessagingService.
      CyroTorFirebaseMessagingService uncheckedService = (CyroTorFirebaseMessagingService) UnsafeCasts.unsafeCast(this);
      injector.injectService(uncheckedService);
    }
  }
}
