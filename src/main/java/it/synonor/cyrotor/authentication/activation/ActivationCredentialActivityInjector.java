/*
 * Declares the member-injection call that the activation credential Hilt base activity makes on
 * itself.
 */
package it.synonor.cyrotor.authentication.activation;

public interface ActivationCredentialActivityInjector {
    void inject(ActivationCredentialActivity activationCredentialActivity);
}
