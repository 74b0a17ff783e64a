package it.synonor.cyrotor.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.managers.f_2;

import x7.a_2;

import z7.b_2;
import z7.c_2;
import z7.d_2;

public abstract class HiltAuthenticationFragmentA extends Fragment implements b_2 {
    private ContextWrapper componentContext;
    private volatile dagger.hilt.android.internal.managers.f_2 componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    HiltAuthenticationFragmentA() {
    }

    @Override
    public Context A() {
        // With no host context and no wrapper yet, the fragment is detached and the caller gets
        // null.
        if (super.A() == null && this.componentContext == null) {
            return null;
        }
        initializeComponentContext();
        return this.componentContext;
    }

    @Override
    public LayoutInflater J0(Bundle bundle) {
        return LayoutInflater.from(f_2.c(super.J0(bundle), this));
    }

    private void initializeComponentContext() {
        // Built once and then reused, so later calls to A() return the same wrapper.
        if (this.componentContext == null) {
            this.componentContext = f_2.b(super.A(), this);
        }
    }

    protected f_2 createComponentManager() {
        return new f_2(this);
    }

    @Override
    public final Object e() {
        return getComponentManager().e();
    }

    public final f_2 getComponentManager() {
        // Double-checked creation; the volatile field makes the unlocked first read see a fully
        // built manager.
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
            // The flag is set before inject runs, so a repeat attach never injects twice.
            this.injected = true;
            ((FragmentInjectorA) e()).inject((AuthenticationOutcomeFragment) d_2.a(this));
        }
    }

    @Override
    public void w0(Activity activity) {
        super.w0(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // A second attach must bring the same activity as the first; a retained fragment
        // re-attached elsewhere fails here.
        c_2.c(contextWrapper == null || f_2.d(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        injectIfNecessary();
    }

    @Override
    public void x0(Context context) {
        super.x0(context);
        initializeComponentContext();
        injectIfNecessary();
    }

    @Override
    public androidx.lifecycle.h0_2.b_2 i() {
        return a_2.b(this, super.i());
    }
}
