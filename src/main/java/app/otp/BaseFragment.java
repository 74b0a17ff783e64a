package app.otp;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base of the certification fragments whose view models need the app's graph (repository,
 * DeviceApi): a Hilt fragment with no fields of its own to inject.
 */
public abstract class BaseFragment extends Fragment implements GeneratedComponentManager<Object> {
    private FragmentComponentManager componentManager;

    @Override
    public final synchronized Object generatedComponent() {
        // Created lazily on first request; synchronized so concurrent callers share one manager.
        if (componentManager == null) componentManager = new FragmentComponentManager(this);
        return componentManager.generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory with Hilt's so view models obtained through viewModels() get
        // the app's graph.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
