/*
 * Returns, as a Dagger Factory or as a static call, the activation credential view model's class
 * name as a key. The value is checked to be non-null.
 */
package it.synonor.cyrotor.authentication.activation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivationCredentialViewModelKey implements Factory<String> {
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(ActivationCredentialViewModelName.getViewModelName());
    }

    @Override
    public String get() {
        return getViewModelKey();
    }
}
