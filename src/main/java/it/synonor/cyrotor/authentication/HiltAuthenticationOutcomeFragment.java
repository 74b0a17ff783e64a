/*
 * Base fragment that ties the authentication outcome fragment to Hilt. Attaching builds a wrapper
 * over the host context and then injects members once, using a component taken from a lazily
 * created fragment component manager. Both attach overloads keep that order. getContext and
 * onGetLayoutInflater return contexts bound to this fragment, and view models default to Hilt's
 * fragment factory.
 */
package it.synonor.cyrotor.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import androidx.lifecycle.ViewModelProvider;


import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltAuthenticationOutcomeFragment extends Fragment implements GeneratedComponentManagerHolder {
    /**
     * Stays null until the first attach or getContext call with a host; the attach check later
     * reads its activity.
     */
    private ContextWrapper componentContext;
    /**
     * Volatile so the double-checked creation in componentManager() publishes a fully built
     * manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Guards injection to a single run across repeated attaches.
     */
    private boolean injected = false;

    HiltAuthenticationOutcomeFragment() {
    }

    @Override
    public Context getContext() {
        // Null only when detached and no wrapper exists; once built, the wrapper is returned even
        // after super reports null.
        if (super.getContext() == null && this.componentContext == null) {
            return null;
        }
        initializeComponentContext();
        return this.componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // Each call wraps a fresh inflater so views inflated for this fragment see a context bound
        // to it.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
    }

    private void initializeComponentContext() {
        // Built once and then reused, so later calls to getContext() return the same wrapper.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final FragmentComponentManager componentManager() {
        // The outer check skips the lock on later calls; the inner one stops two racing threads
        // from building two managers.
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
            // Flag set before inject, so a throwing inject leaves it true and no retry happens.
            this.injected = true;
            ((AuthenticationOutcomeFragmentInjector) generatedComponent()).inject((AuthenticationOutcomeFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // Example: after attaching to activity A, the wrapper resolves to A; attaching to activity
        // B then throws IllegalStateException here.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        injectIfNecessary();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When a host activity exists, super.onAttach(context) already ran the Activity overload,
        // so these calls are then no-ops.
        initializeComponentContext();
        injectIfNecessary();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hands the framework default to Hilt's fragment factory, used for view models requested
        // without an explicit factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
