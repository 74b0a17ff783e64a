/*
 * Sets up dependency injection for the home activity. A context-available listener added in the
 * constructor triggers inject. inject takes the component from a lazily and thread-safely built
 * ActivityComponentManager and passes the activity to HomeActivityInjector. The wrapped default
 * ViewModel factory lets view models be built from the same graph.
 */
package it.synonor.cyrotor.home;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import it.synonor.cyrotor.BaseActivity;

public abstract class HomeActivityBase extends BaseActivity implements GeneratedComponentManagerHolder {
  private volatile ActivityComponentManager activityComponentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guards inject, so repeated context callbacks set the fields only once.
   */
  private boolean injected = false;

  HomeActivityBase() {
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
          // Checked again under the lock, so racing threads create a single manager.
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
      // This cast requires the component to implement HomeActivityInjector.
      HomeActivityInjector injector = ((HomeActivityInjector) generatedComponent());

      // Succeeds only when this object is a HomeActivity; any other subclass fails here with
      // ClassCastException before injectHomeActivity runs.
      HomeActivity uncheckedActivity = (HomeActivity) UnsafeCasts.<HomeActivity>unsafeCast(this);
      injector.injectHomeActivity(uncheckedActivity);
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
