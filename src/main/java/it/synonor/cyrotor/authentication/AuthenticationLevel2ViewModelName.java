/*
 * Holds the fully qualified level 2 view model class name that the key class returns.
 */
package it.synonor.cyrotor.authentication;

public final class AuthenticationLevel2ViewModelName {
    public static String getViewModelName() {
        return "it.synonor.cyrotor.authentication.AuthenticationLevel2ViewModel";
    }
}
