/*
 * Dagger Factory for the name device certification view model key; get() delegates to
 * viewModelKey(), which returns the checked, non-null class name.
 */
package it.synonor.cyrotor.authentication.namedevicecertification;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NameDeviceCertificationViewModelKey implements Factory<String> {
    public static String viewModelKey() {
        return Preconditions.checkNotNullFromProvides(NameDeviceCertificationViewModelName.viewModelClassName());
    }

    @Override
    public String get() {
        return viewModelKey();
    }
}
