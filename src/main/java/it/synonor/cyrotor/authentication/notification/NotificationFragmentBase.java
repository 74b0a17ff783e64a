package it.synonor.cyrotor.authentication.notification;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.h0_2;

import dagger.hilt.android.internal.managers.f_2;

import z7.d_2;

/**
 * Wraps the host context and injects on attach, keeping one context for the fragment's life.
 */
public abstract class NotificationFragmentBase extends Fragment implements z7.b_2 {
    private ContextWrapper contextWrapper;

    private volatile f_2 componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    NotificationFragmentBase() {
    }

    /**
     * Only the first call wraps; later calls keep the wrapper built from the first context.
     */
    private void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = f_2.b(super.A(), this);
        }
    }

    /**
     * Once a wrapper exists it is returned even after the superclass context is gone.
     */
    @Override
    public Context A() {
        // Stays null until the fragment is attached to a context.
        if (super.A() == null && contextWrapper == null) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    /**
     * Inflater is built on a wrapped context so views created by it share this fragment's
     * components.
     */
    @Override
    public LayoutInflater J0(Bundle savedInstanceState) {
        return LayoutInflater.from(f_2.c(super.J0(savedInstanceState), this));
    }

    /**
     * Double-checked locking: the volatile field makes the unlocked read see a finished manager.
     */
    public final f_2 getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Injects at most once, even though both attach callbacks call this.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((NotificationFragmentInjector) e()).injectFragment(((NotificationFragment) d_2.a(this)));
        }
    }

    /**
     * Fails if a second attach comes from an activity other than the one already wrapped.
     */
    @Override
    public void w0(Activity activity) {
        super.w0(activity);

        z7.c_2.c(contextWrapper == null

                        || f_2.d(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        // Wrapper must exist before inject, since injection may read this fragment's context.
        initContextWrapper();
        inject();
    }

    /**
     * Both attach paths wrap and inject; the guards in each make a repeat call do nothing.
     */
    @Override
    public void x0(Context context) {
        super.x0(context);
        initContextWrapper();
        inject();
    }

    protected f_2 createComponentManager() {
        return new f_2(this);
    }

    @Override
    public final Object e() {
        return getComponentManager().e();
    }

    @Override
    public h0_2.b_2 i() {
        return x7.a_2.b(this, super.i());
    }
}
