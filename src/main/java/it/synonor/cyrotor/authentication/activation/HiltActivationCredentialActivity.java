package it.synonor.cyrotor.authentication.activation;

import android.content.Context;

import androidx.lifecycle.h0_2;

import it.synonor.cyrotor.BaseActivity;

import z7.b_2;

public abstract class HiltActivationCredentialActivity extends BaseActivity implements b_2 {
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    HiltActivationCredentialActivity() {
        // The listener is registered in the constructor so it is in place before any context is
        // supplied to the activity.
        registerInjectionListener();
    }

    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    @Override
    public final Object e() {
        return getComponentManager().e();
    }

    public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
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
            // The flag is set before inject runs, so a later callback does nothing.
            this.injected = true;
            ((ActivationCredentialActivityInjector) e()).inject((ActivationCredentialActivity) z7.d_2.a(this));
        }
    }

    private void registerInjectionListener() {
        w(new a.b_2() {
            @Override
            public void a(Context context) {
                HiltActivationCredentialActivity.this.injectIfNecessary();
            }
        });
    }

    @Override
    public h0_2.b_2 i() {
        return x7.a_2.a(this, super.i());
    }
}
