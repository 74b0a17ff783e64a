package it.synonor.cyrotor.authentication;

public interface FragmentInjectorA {
    /**
     * Fills the dependencies of the fragment passed in; HiltAuthenticationFragmentA calls it once.
     */
    void inject(AuthenticationOutcomeFragment authenticationOutcomeFragment);
}
