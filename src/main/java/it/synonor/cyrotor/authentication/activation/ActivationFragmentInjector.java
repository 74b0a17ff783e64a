/*
 * Declares the member-injection call that the activation Hilt base fragment makes on itself.
 */
package it.synonor.cyrotor.authentication.activation;

public interface ActivationFragmentInjector {
    void inject(ActivationCredentialFragment activationCredentialFragment);
}
