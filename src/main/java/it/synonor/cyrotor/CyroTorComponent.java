/*
 * Acts as every Hilt component at once, so every activity, fragment, view, service and view model
 * draws on one set of shared objects. The network objects are created on first use under this
 * object's lock: the Retrofit factory first, then the authentication repository or device API
 * built from it. View models are found by class: Hilt's factory gets the key set from
 * getHiltInternalFactoryFactory and a provider from getHiltViewModelMap. Both come from
 * viewModels(), and each provider builds a new view model with the application and the shared
 * objects it needs. Seed arguments passed to the builders are discarded.
 */
package it.synonor.cyrotor;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import app.network.HeaderInterceptor;
import app.network.RetrofitClientFactory;
import app.push.DeviceApi;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import it.synonor.cyrotor.home.HomeActivity;
import it.synonor.cyrotor.home.HomeActivityInjector;
import it.synonor.cyrotor.home.HomeFragment;
import it.synonor.cyrotor.home.HomeFragmentInjector;
import it.synonor.cyrotor.home.HomeViewModel;
import it.synonor.cyrotor.home.HomeViewModelKeyProvider;
import app.network.AuthenticationRepository;
import it.synonor.cyrotor.authentication.AuthenticationFragment;
import it.synonor.cyrotor.authentication.AuthenticationFragmentViewModel;
import it.synonor.cyrotor.authentication.AuthenticationFragmentViewModelKey;
import it.synonor.cyrotor.authentication.AuthenticationLevel1Activity;
import it.synonor.cyrotor.authentication.AuthenticationLevel1ActivityInjector;
import it.synonor.cyrotor.authentication.AuthenticationLevel2Activity;
import it.synonor.cyrotor.authentication.AuthenticationLevel2ActivityInjector;
import it.synonor.cyrotor.authentication.AuthenticationLevel2ViewModel;
import it.synonor.cyrotor.authentication.AuthenticationLevel2ViewModelKey;
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationActivity;
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationActivityInjector;
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationFragment;
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationFragmentInjector;
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationViewModel;
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationViewModelKey;
import it.synonor.cyrotor.authentication.notification.NotificationActivity;
import it.synonor.cyrotor.authentication.notification.NotificationActivityInjector;
import it.synonor.cyrotor.authentication.notification.NotificationFragment;
import it.synonor.cyrotor.authentication.notification.NotificationFragmentInjector;
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationActivity;
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationActivityInjector;
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationFragment;
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationFragmentInjector;
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationViewModel;
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationViewModelKeyProvider;
import it.synonor.cyrotor.authentication.personalCode.PersonalCodeAccessViewModel;
import it.synonor.cyrotor.push.CyroTorFirebaseMessagingService;
import it.synonor.cyrotor.push.CyroTorMessagingServiceFieldInjector;
import it.synonor.cyrotor.push.CyroTorMessagingServiceInjector;
import it.synonor.cyrotor.authentication.AuthenticationLevel1ViewModel;
import it.synonor.cyrotor.authentication.AuthenticationLevel1ViewModelKey;
import it.synonor.cyrotor.authentication.AuthenticationOutcomeFragment;
import it.synonor.cyrotor.authentication.AuthenticationOutcomeViewModel;
import it.synonor.cyrotor.authentication.AuthenticationOutcomeViewModelKey;
import it.synonor.cyrotor.authentication.CertificationFragment;
import it.synonor.cyrotor.authentication.AuthenticationOutcomeFragmentInjector;
import it.synonor.cyrotor.authentication.CertificationFragmentInjector;
import it.synonor.cyrotor.authentication.AuthenticationFragmentInjector;
import it.synonor.cyrotor.authentication.BiometricProposalViewModel;
import it.synonor.cyrotor.authentication.BiometricProposalViewModelKey;
import it.synonor.cyrotor.authentication.activation.ActivationCredentialActivity;
import it.synonor.cyrotor.authentication.activation.ActivationCredentialActivityInjector;
import it.synonor.cyrotor.authentication.activation.ActivationCredentialFragment;
import it.synonor.cyrotor.authentication.activation.ActivationCredentialViewModel;
import it.synonor.cyrotor.authentication.activation.ActivationCredentialViewModelKey;
import it.synonor.cyrotor.authentication.activation.ActivationFragmentInjector;
import it.synonor.cyrotor.authentication.certification.DeviceCertificationActivity;
import it.synonor.cyrotor.authentication.certification.DeviceCertificationActivityInjector;
import it.synonor.cyrotor.authentication.certification.DeviceCertificationViewModel;
import it.synonor.cyrotor.authentication.certification.DeviceCertificationViewModelKey;
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationActivity;
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationActivityInjector;
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationFragment;
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationFragmentInjector;
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationViewModel;
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationViewModelKey;
import it.synonor.cyrotor.authentication.otp.OtpViewModel;
import it.synonor.cyrotor.authentication.personalCode.PersonalCodeSelectionViewModel;

/**
 * The components that Hilt's code generator would write, by hand: one object graph whose
 * singletons the application creates once. Every builder hands back this graph, which implements
 * Hilt's entry points and the project's injectors; the view-model map is keyed by the project's
 * view-model key classes.
 */
public final class CyroTorComponent implements GeneratedComponent, SingletonComponent,
        ActivityRetainedComponent, ActivityComponent, FragmentComponent, ViewComponent,
        ViewWithFragmentComponent, ServiceComponent, ViewModelComponent,
        ActivityRetainedComponentBuilder, ActivityComponentBuilder, FragmentComponentBuilder,
        ViewComponentBuilder, ViewWithFragmentComponentBuilder, ServiceComponentBuilder,
        ViewModelComponentBuilder,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        ViewComponentManager.ViewComponentBuilderEntryPoint,
        ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        DefaultViewModelFactories.ActivityEntryPoint, DefaultViewModelFactories.FragmentEntryPoint,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        HomeActivityInjector, HomeFragmentInjector,
        AuthenticationLevel1ActivityInjector, AuthenticationOutcomeFragmentInjector, CertificationFragmentInjector, AuthenticationFragmentInjector,
        AuthenticationLevel2ActivityInjector, BiometryActivationActivityInjector, BiometryActivationFragmentInjector,
        NotificationActivityInjector, NotificationFragmentInjector, NotificationActivationActivityInjector,
        NotificationActivationFragmentInjector, CyroTorMessagingServiceInjector,
        DeviceCertificationActivityInjector, NameDeviceCertificationActivityInjector,
        NameDeviceCertificationFragmentInjector, ActivationCredentialActivityInjector, ActivationFragmentInjector {

    // The process's Application is the only context given to view models and to the Retrofit
    // factory, so none of them holds an activity.
    private final Application application;
    // There is one instance for the process, since every activity's retained component is this
    // object.
    private final RetainedLifecycleImpl retainedLifecycle = new RetainedLifecycleImpl();
    // Stays null until retrofitClientFactory() first runs, and is touched only inside that
    // synchronized method.
    private RetrofitClientFactory retrofitClientFactory;
    // Stays null until deviceApi() first runs, and is touched only inside that synchronized
    // method.
    private DeviceApi deviceApi;

    // Stores the application and nothing else; no network object exists until a view-model
    // provider or the messaging service injector first asks for one.
    CyroTorComponent(Application application) {
        this.application = application;
    }

    // ---- singletons ----

    synchronized RetrofitClientFactory retrofitClientFactory() {
        // The check runs under the object's lock, so two threads calling at once still get one
        // factory and one HeaderInterceptor.
        if (retrofitClientFactory == null) {
            retrofitClientFactory = new RetrofitClientFactory(application, new HeaderInterceptor());
        }
        return retrofitClientFactory;
    }

    // Stays null until authenticationRepository() first runs; after that, one instance serves
    // every view model that takes the repository.
    private AuthenticationRepository authenticationRepository;

    // Uses the same monitor as retrofitClientFactory(), which this method calls while holding it;
    // Java locks are reentrant, so the nested call does not block.
    synchronized AuthenticationRepository authenticationRepository() {
        if (authenticationRepository == null) {
            authenticationRepository = new AuthenticationRepository(retrofitClientFactory());
        }
        return authenticationRepository;
    }

    synchronized DeviceApi deviceApi() {
        if (deviceApi == null) {
            // Built once from the shared factory; the Home, NotificationActivation,
            // PersonalCodeSelection and NameDeviceCertification view models and the messaging
            // service all receive this same instance.
            deviceApi = retrofitClientFactory().create(DeviceApi.class, false);
        }
        return deviceApi;
    }

    // ---- view models ----

    private Map<Class<?>, Provider<ViewModel>> viewModels() {
        // A new HashMap is made on every call and filled with lambdas. No view model is created
        // here: each provider's get() creates a new one when it runs. put replaces an entry whose
        // key is already present, so two key strings naming the same class would leave only the
        // later provider.
        Map<Class<?>, Provider<ViewModel>> map = new HashMap<>();
        // Most keys come from a key class's name string resolved by key(); the PersonalCodeAccess,
        // Otp and PersonalCodeSelection entries below use class literals instead.
        map.put(key(HomeViewModelKeyProvider.viewModelKey()), () -> new HomeViewModel(application, deviceApi()));
        // Providers call authenticationRepository() and deviceApi() when they run, so the first
        // view model needing one creates it and all later ones share it.
        map.put(key(AuthenticationFragmentViewModelKey.getViewModelKey()), () -> new AuthenticationFragmentViewModel(application, authenticationRepository()));
        map.put(key(AuthenticationLevel1ViewModelKey.getViewModelKey()), () -> new AuthenticationLevel1ViewModel(application));
        map.put(key(AuthenticationOutcomeViewModelKey.getViewModelKey()), () -> new AuthenticationOutcomeViewModel(application));
        map.put(key(AuthenticationLevel2ViewModelKey.getViewModelKey()), () -> new AuthenticationLevel2ViewModel(application));
        map.put(PersonalCodeAccessViewModel.class, () -> new PersonalCodeAccessViewModel(application, authenticationRepository()));
        map.put(key(BiometryActivationViewModelKey.viewModelKey()), () -> new BiometryActivationViewModel(application));
        map.put(key(NotificationActivationViewModelKeyProvider.viewModelKey()), () -> new NotificationActivationViewModel(application, deviceApi()));
        map.put(key(DeviceCertificationViewModelKey.viewModelKey()), () -> new DeviceCertificationViewModel(application));
        map.put(OtpViewModel.class, () -> new OtpViewModel(application, authenticationRepository()));
        map.put(PersonalCodeSelectionViewModel.class, () -> new PersonalCodeSelectionViewModel(application, authenticationRepository(), deviceApi()));
        map.put(key(NameDeviceCertificationViewModelKey.viewModelKey()), () -> new NameDeviceCertificationViewModel(application, authenticationRepository(), deviceApi()));
        map.put(key(BiometricProposalViewModelKey.getViewModelKey()), () -> new BiometricProposalViewModel(application));
        map.put(key(ActivationCredentialViewModelKey.getViewModelKey()), () -> new ActivationCredentialViewModel(application, authenticationRepository()));
        return map;
    }

    // Resolves a fully qualified class name to its Class. Every key() call runs while viewModels()
    // builds the whole map, so one misspelled name throws IllegalStateException for every
    // view-model lookup, not only its own.
    private static Class<?> key(String className) {
        try {
            // forName also loads and initializes the named class the first time it is resolved.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is kept as the cause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
        // The map is rebuilt on each call, so each lookup repeats the Class.forName work of key().
        return viewModels();
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        // Always empty: every entry above is a plain Provider, so no view model here comes from
        // the assisted map.
        return new HashMap<>();
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Marks each class that has a provider as true. It is taken from the same viewModels()
        // map, so the key set and the provider map hold the same classes; the providers built here
        // are thrown away.
        Map<Class<?>, Boolean> keys = new HashMap<>();
        for (Class<?> key : viewModels().keySet()) {
            keys.put(key, true);
        }
        // Passing this as the view-model component builder means the component behind any view
        // model is again this graph.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keys, this);
    }

    // ---- builders: each hands back this graph ----

    @Override public ActivityRetainedComponentBuilder retainedComponentBuilder() { return this; }
    // Every activity gets the same RetainedLifecycleImpl, because every retained component is this
    // object.
    @Override public ActivityRetainedLifecycle getActivityRetainedLifecycle() { return retainedLifecycle; }
    @Override public ActivityComponentBuilder activityComponentBuilder() { return this; }
    @Override public FragmentComponentBuilder fragmentComponentBuilder() { return this; }
    @Override public ViewComponentBuilder viewComponentBuilder() { return this; }
    @Override public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() { return this; }
    @Override public ServiceComponentBuilder serviceComponentBuilder() { return this; }
    // The argument is dropped, here and in each seed method down to viewModelLifecycle. The graph
    // keeps no activity, fragment, view, service, handle or lifecycle, so nothing injected can
    // depend on them.
    @Override public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) { return this; }
    @Override public ActivityComponentBuilder activity(Activity activity) { return this; }
    @Override public FragmentComponentBuilder fragment(Fragment fragment) { return this; }
    // The CyroTorComponent return type implements both ViewComponentBuilder and
    // ViewWithFragmentComponentBuilder, so this single method overrides view() in both.
    @Override public CyroTorComponent view(View view) { return this; }
    @Override public ServiceComponentBuilder service(Service service) { return this; }
    @Override public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) { return this; }
    @Override public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) { return this; }
    // Returning CyroTorComponent, which implements all seven component types, lets this one
    // build() satisfy all seven builder interfaces.
    @Override public CyroTorComponent build() { return this; }

    // ---- injectors (the screens below have no injected fields of their own) ----

    @Override public void injectHomeActivity(HomeActivity activity) { }
    @Override public void injectHomeFragment(HomeFragment fragment) { }
    // Injectors that share the overloaded name inject are told apart by the parameter type at
    // compile time.
    @Override public void inject(AuthenticationLevel1Activity activity) { }
    @Override public void inject(AuthenticationLevel2Activity activity) { }
    @Override public void injectActivity(BiometryActivationActivity activity) { }
    @Override public void injectFragment(BiometryActivationFragment fragment) { }
    @Override public void injectActivity(NotificationActivity activity) { }
    @Override public void injectFragment(NotificationFragment fragment) { }
    @Override public void injectActivity(NotificationActivationActivity activity) { }
    @Override public void injectFragment(NotificationActivationFragment fragment) { }
    // This is the only injector with a body: the service gets the shared DeviceApi, which may
    // create the Retrofit factory if nothing else has yet.
    @Override public void injectService(CyroTorFirebaseMessagingService service) {
        CyroTorMessagingServiceFieldInjector.injectService(service, deviceApi());
    }
    @Override public void inject(AuthenticationOutcomeFragment fragment) { }
    @Override public void inject(CertificationFragment fragment) { }
    @Override public void injectActivity(DeviceCertificationActivity activity) { }
    @Override public void injectActivity(NameDeviceCertificationActivity activity) { }
    @Override public void injectFragment(NameDeviceCertificationFragment fragment) { }
    @Override public void inject(ActivationCredentialActivity activity) { }
    @Override public void inject(ActivationCredentialFragment fragment) { }
    @Override public void inject(AuthenticationFragment fragment) { }
}
