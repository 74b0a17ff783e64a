/*
 * Holds the biometry activation view model's fully qualified class name as a fixed literal.
 */
package it.synonor.cyrotor.authentication.biometryactivation;

public final class BiometryActivationViewModelName {
    public static String viewModelClassName() {
        return "it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationViewModel";
    }
}
