/*
 * Wires dependency injection into the notification activation fragment. Each onAttach overload
 * makes sure a ContextWrapper tied to this fragment exists, then calls inject. inject pulls the
 * fragment component from a lazily built FragmentComponentManager and passes the concrete fragment
 * to NotificationActivationFragmentInjector. getContext and the layout inflater both hand out
 * wrapped contexts, so anything that asks the fragment for a context, or inflates views, sees the
 * wrapper rather than the raw host context. The injected flag keeps injection to one pass even
 * when attach runs more than once.
 */
package it.synonor.cyrotor.authentication.notificationactivation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class NotificationActivationFragmentBase extends Fragment implements GeneratedComponentManager<Object> {
  private volatile FragmentComponentManager fragmentComponentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Created on the first attach or getContext call and never cleared here, so later calls return
   * the same wrapper.
   */
  private ContextWrapper contextWrapper;

  private boolean injected = false;

  NotificationActivationFragmentBase() {
  }

  /**
   * Tracks the parent {@link Context}.
   *
   * Note: If the parent context is null (for example this Fragment is detached) this
   *  may also return null.
   */
  @Override
  public Context getContext() {
    // Returns null only when there is no host context and no wrapper has been made yet; once the
    // wrapper exists, it is returned even while detached.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    ensureContext();
    return contextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Wraps the context of the superclass inflater, so views inflated through it resolve this
    // fragment's wrapper.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  private void ensureContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  /**
   * Returns the generated component manager {@link FragmentComponentManager}.
   */
  public final FragmentComponentManager componentManager() {
    if (fragmentComponentManager == null) {
      synchronized (componentManagerLock) {
        if (fragmentComponentManager == null) {
          fragmentComponentManager = createComponentManager();
        }
      }
    }
    return fragmentComponentManager;
  }

  /**
   * Creates a new component manager {@link FragmentComponentManager}.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Injects the fragment when it is attached to an {@link Activity}.
   */
   @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
     // A wrapper left from an earlier attach must belong to this same activity; attaching to a
     // different one throws IllegalStateException with this message.
     Preconditions.checkState(wrapper == null
        || FragmentComponentManager.findActivity(wrapper) == activity,
       "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained.");
    ensureContext();
    inject();
  }

  /**
   * Injects the fragment when it is attached to a {@link Context}.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContext();
    inject();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      // The component must implement NotificationActivationFragmentInjector, and the cast below
      // succeeds only for a NotificationActivationFragment.
      NotificationActivationFragmentInjector injector = ((NotificationActivationFragmentInjector) generatedComponent());

      NotificationActivationFragment uncheckedFragment = UnsafeCasts.unsafeCast(this);
      injector.injectFragment(uncheckedFragment);
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
