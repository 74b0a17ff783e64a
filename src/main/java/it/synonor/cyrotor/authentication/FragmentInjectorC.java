package it.synonor.cyrotor.authentication;

public interface FragmentInjectorC {
    /**
     * Fills the dependencies of the fragment passed in; HiltAuthenticationFragmentC calls it once.
     */
    void inject(AuthenticationFragment authenticationFragment);
}
