/*
 * Holds the fully qualified biometric proposal view model class name returned as a key.
 */
package it.synonor.cyrotor.authentication;

public final class BiometricProposalViewModelName {
    public static String getViewModelName() {
        return "it.synonor.cyrotor.authentication.BiometricProposalViewModel";
    }
}
