/*
 * Base activity that ties the activation credential screen to Hilt. The constructor registers a
 * context-available listener, so member injection runs once, as soon as a context exists. The
 * component used comes from a component manager created lazily under a lock. View models requested
 * without a factory go through Hilt's activity factory.
 */
package it.synonor.cyrotor.authentication.activation;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import it.synonor.cyrotor.BaseActivity;

public abstract class HiltActivationCredentialActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so the double-checked creation in componentManager() publishes one fully built
     * manager to every thread.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    HiltActivationCredentialActivity() {
        // Registered during construction so the listener exists before the framework reports the
        // context as available.
        registerInjectionListener();
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final ActivityComponentManager componentManager() {
        // The first check skips the lock once set; the second stops two threads that both saw null
        // from creating two managers.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected void injectIfNecessary() {
        if (!this.injected) {
            // Flag set before inject, so later context callbacks do nothing and a throwing inject
            // is not retried.
            this.injected = true;
            ((ActivationCredentialActivityInjector) generatedComponent()).inject((ActivationCredentialActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    private void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                // Injects as soon as a context exists, before subclass code reads injected fields.
                HiltActivationCredentialActivity.this.injectIfNecessary();
            }
        });
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
