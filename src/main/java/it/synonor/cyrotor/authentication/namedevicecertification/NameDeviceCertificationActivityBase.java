/*
 * Hooks NameDeviceCertificationActivity into Hilt injection. A listener added in the constructor
 * calls inject() as soon as the activity gets a context, and inject() casts the component of the
 * lazily created ActivityComponentManager to NameDeviceCertificationActivityInjector before
 * passing in the activity. generatedComponent() and getDefaultViewModelProviderFactory() reuse
 * that same manager, which is built only once.
 */
package it.synonor.cyrotor.authentication.namedevicecertification;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import it.synonor.cyrotor.BaseActivity;

public abstract class NameDeviceCertificationActivityBase extends BaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so a manager assigned inside the lock is seen fully built by threads taking the
     * unlocked fast path.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    NameDeviceCertificationActivityBase() {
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
        if (!injected) {
            // The flag is set before injecting, so a repeated context-available callback or a
            // reentrant call does nothing.
            injected = true;
            ((NameDeviceCertificationActivityInjector) generatedComponent()).injectActivity(((NameDeviceCertificationActivity) UnsafeCasts.unsafeCast(this)));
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
