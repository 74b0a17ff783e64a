package it.synonor.cyrotor.authentication;

public interface FragmentInjectorB {
    /**
     * Fills the dependencies of the fragment passed in; HiltAuthenticationFragmentB calls it once.
     */
    void inject(CertificationFragment certificationFragment);
}
