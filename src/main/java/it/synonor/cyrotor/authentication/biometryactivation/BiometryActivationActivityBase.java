/*
 * Wires BiometryActivationActivity into Hilt's dependency injection: the constructor registers a
 * listener so that, once the activity has a context, inject() takes the component from a lazily
 * created ActivityComponentManager and passes the concrete activity to
 * BiometryActivationActivityInjector.injectActivity. componentManager() builds that manager once
 * with double-checked locking, and both generatedComponent() and the view model factory go through
 * it. The injected flag keeps injection to one run per instance even if inject() is reached again.
 */
package it.synonor.cyrotor.authentication.biometryactivation;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import it.synonor.cyrotor.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;

public abstract class BiometryActivationActivityBase extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    /**
     * Volatile so the unlocked read in componentManager() sees a fully built manager that another
     * thread assigned inside the lock.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    BiometryActivationActivityBase() {
        initInjection();
    }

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
        // The flag is set before the injector call, so a second context-available callback or a
        // reentrant inject() returns at once.
        if (!injected) {
            injected = true;
            ((BiometryActivationActivityInjector) generatedComponent()).injectActivity(((BiometryActivationActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
        }
    }

    private void initInjection() {
        addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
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

    /**
     * Overridable factory, called at most once from the locked branch of componentManager().
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
