package it.synonor.cyrotor.authentication.activation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.h0_2;

import z7.b_2;
import z7.c_2;

public abstract class HiltActivationFragment extends Fragment implements b_2 {
    private ContextWrapper componentContext;
    private volatile dagger.hilt.android.internal.managers.f_2 componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    HiltActivationFragment() {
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
        return LayoutInflater.from(dagger.hilt.android.internal.managers.f_2.c(super.J0(bundle), this));
    }

    private void initializeComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = dagger.hilt.android.internal.managers.f_2.b(super.A(), this);
        }
    }

    protected dagger.hilt.android.internal.managers.f_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.f_2(this);
    }

    @Override
    public final Object e() {
        return getComponentManager().e();
    }

    public final dagger.hilt.android.internal.managers.f_2 getComponentManager() {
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
            ((ActivationFragmentInjector) e()).inject((ActivationCredentialFragment) z7.d_2.a(this));
        }
    }

    @Override
    public void w0(Activity activity) {
        super.w0(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // A second attach must bring the same activity as the first; a retained fragment
        // re-attached elsewhere fails here.
        c_2.c(contextWrapper == null || dagger.hilt.android.internal.managers.f_2.d(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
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
    public h0_2.b_2 i() {
        return x7.a_2.b(this, super.i());
    }
}
