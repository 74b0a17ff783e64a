package it.synonor.cyrotor.authentication.biometryactivation;

import android.content.Context;

import androidx.lifecycle.h0_2;

import dagger.hilt.android.internal.managers.a_2;

import it.synonor.cyrotor.BaseActivity;

import z7.b_2;

/**
 * Lazily builds one component manager per activity and injects on first context.
 */
public abstract class BiometryActivationActivityBase extends BaseActivity implements b_2 {
    private volatile a_2 componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    BiometryActivationActivityBase() {
        initInjection();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built manager.
     */
    public final a_2 getComponentManager() {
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
     * The flag makes repeated context callbacks inject only once per instance.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((BiometryActivationActivityInjector) e()).injectActivity(((BiometryActivationActivity) z7.d_2.a(this)));
        }
    }

    /**
     * Runs in the constructor so the listener is registered before any context becomes available.
     */
    private void initInjection() {
        w(
                new a.b_2() {
                    @Override
                    public void a(Context context) {
                        inject();
                    }
                });
    }

    @Override
    public final Object e() {
        return getComponentManager().e();
    }

    /**
     * Overridable factory, called at most once from the locked branch of getComponentManager.
     */
    protected a_2 createComponentManager() {
        return new a_2(this);
    }

    @Override
    public h0_2.b_2 i() {
        return x7.a_2.a(this, super.i());
    }
}
