/*
 * Supplies the view model key as its class name, passed through Dagger's non-null check for
 * provider results.
 */
package it.synonor.cyrotor.authentication.biometryactivation;

import dagger.internal.Preconditions;

public final class BiometryActivationViewModelKey {
    public static String viewModelKey() {
        return Preconditions.checkNotNullFromProvides(BiometryActivationViewModelName.viewModelClassName());
    }
}
