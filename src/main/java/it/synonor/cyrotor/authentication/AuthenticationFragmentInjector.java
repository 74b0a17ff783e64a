package it.synonor.cyrotor.authentication;

/**
 * Implemented by the generated component; HiltAuthenticationFragment casts its component to this
 * type.
 */
public interface AuthenticationFragmentInjector {
    /**
     * Fills the dependencies of the fragment passed in; HiltAuthenticationFragment calls it once.
     */
    void inject(AuthenticationFragment authenticationFragment);
}
