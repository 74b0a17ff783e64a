package it.synonor.cyrotor.authentication;

/**
 * Implemented by the generated component; HiltAuthenticationOutcomeFragment casts its component to
 * this type.
 */
public interface AuthenticationOutcomeFragmentInjector {
    /**
     * Fills the dependencies of the fragment passed in; HiltAuthenticationOutcomeFragment calls it
     * once.
     */
    void inject(AuthenticationOutcomeFragment authenticationOutcomeFragment);
}
