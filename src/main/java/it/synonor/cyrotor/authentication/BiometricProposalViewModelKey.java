/*
 * Returns, as a Dagger Factory or as a static call, the biometric proposal view model's class name
 * as a key. The value is checked to be non-null.
 */
package it.synonor.cyrotor.authentication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BiometricProposalViewModelKey implements Factory<String> {
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(BiometricProposalViewModelName.getViewModelName());
    }

    @Override
    public String get() {
        return getViewModelKey();
    }
}
