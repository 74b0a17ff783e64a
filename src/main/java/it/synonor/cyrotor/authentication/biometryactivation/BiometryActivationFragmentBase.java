/*
 * Connects BiometryActivationFragment to Hilt: each onAttach overload wraps the host context with
 * FragmentComponentManager.createContextWrapper and then calls inject(), which hands the concrete
 * fragment to the component of a lazily built FragmentComponentManager. getContext() and
 * onGetLayoutInflater return wrapped contexts rather than the raw host, so code using them can
 * reach the fragment's component. The component manager is created once under double-checked
 * locking, and the injected flag keeps injection to a single run per instance.
 */
package it.synonor.cyrotor.authentication.biometryactivation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;

public abstract class BiometryActivationFragmentBase extends Fragment implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    /**
     * Created at most once, from the first attached context, and then reused for every later
     * getContext() call.
     */
    private ContextWrapper contextWrapper;

    private volatile FragmentComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    BiometryActivationFragmentBase() {
    }

    private void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    @Override
    public Context getContext() {
        // Stays null until the fragment is attached to a context.
        if (super.getContext() == null && contextWrapper == null) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Unlike getContext(), builds a fresh wrapper around the superclass inflater on each call
        // instead of reusing contextWrapper.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }

    public final FragmentComponentManager getComponentManager() {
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
            ((BiometryActivationFragmentInjector) generatedComponent()).injectFragment(((BiometryActivationFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A fragment re-attached to a different activity would still hold a wrapper around the old
        // one; the check fails in that case, while a first attach or a re-attach to the same
        // activity passes.
        dagger.hilt.internal.Preconditions.checkState(contextWrapper == null

                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same order as the Activity overload: wrapper first, then the one-time injection.
        initContextWrapper();
        inject();
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
