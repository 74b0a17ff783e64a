/*
 * Sets up dependency injection for the notification activation activity. The constructor registers
 * a listener that calls inject once a context is available. inject fetches the activity component
 * from a lazily built ActivityComponentManager and hands the concrete activity to
 * NotificationActivationActivityInjector. The default ViewModel factory is wrapped so that view
 * models come from the same graph. Only classes in this package can extend it, because the
 * constructor is package-private.
 */
package it.synonor.cyrotor.authentication.notificationactivation;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import it.synonor.cyrotor.BaseActivity;

public abstract class NotificationActivationActivityBase extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * Volatile so that the double-checked creation in componentManager gives other threads a fully
   * built manager.
   */
  private volatile ActivityComponentManager activityComponentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before the first injection, so the body of inject runs at most once per instance.
   */
  private boolean injected = false;

  NotificationActivationActivityBase() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Returns the component manager, creating it on first use.
   */
  public final ActivityComponentManager componentManager() {
    if (activityComponentManager == null) {
      synchronized (componentManagerLock) {
        if (activityComponentManager == null) {
          // Checked again under the lock, so two threads that both pass the first check still
          // create only one manager.
          activityComponentManager = createComponentManager();
        }
      }
    }
    return activityComponentManager;
  }

  /**
   * Creates a new component manager {@link ActivityComponentManager}.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      // The component must implement NotificationActivationActivityInjector, otherwise this cast
      // throws ClassCastException.
      NotificationActivationActivityInjector injector = ((NotificationActivationActivityInjector) generatedComponent());

      // This succeeds only when the runtime object is a NotificationActivationActivity; any other
      // subclass fails here with ClassCastException.
      NotificationActivationActivity uncheckedActivity = UnsafeCasts.<NotificationActivationActivity>unsafeCast(this);
      injector.injectActivity(uncheckedActivity);
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
