/*
 * Injects dependencies into DeviceCertificationActivity through Hilt. The constructor registers a
 * context-available listener; when it fires, inject() casts the component of a lazily created
 * ActivityComponentManager to DeviceCertificationActivityInjector and passes the activity in. The
 * manager is built once, generatedComponent() and the Hilt-aware view model factory both rely on
 * it, and a boolean flag stops a second injection.
 */
package it.synonor.cyrotor.authentication.certification;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import it.synonor.cyrotor.BaseActivity;


public abstract class DeviceCertificationActivityBase extends BaseActivity implements GeneratedComponentManagerHolder {
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  DeviceCertificationActivityBase() {
    initInjection();
  }

  /**
   * Double-checked locking: the outer null check skips the lock once the manager exists, and the
   * inner one stops two threads that both saw null from creating two managers.
   */
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((DeviceCertificationActivityInjector) generatedComponent()).injectActivity(((DeviceCertificationActivity) UnsafeCasts.unsafeCast(this)));
    }
  }

  private void initInjection() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
