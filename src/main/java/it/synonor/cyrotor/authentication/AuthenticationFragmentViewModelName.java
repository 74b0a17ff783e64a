/*
 * Holds the fully qualified view model class name that the key factory returns.
 */
package it.synonor.cyrotor.authentication;

public final class AuthenticationFragmentViewModelName {
    public static String getViewModelName() {
        return "it.synonor.cyrotor.authentication.AuthenticationFragmentViewModel";
    }
}
