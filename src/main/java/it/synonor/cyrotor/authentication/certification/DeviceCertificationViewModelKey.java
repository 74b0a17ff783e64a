/*
 * Exposes the device certification view model key both statically and as a Dagger Factory, whose
 * get() simply returns the non-null class name from viewModelKey().
 */
package it.synonor.cyrotor.authentication.certification;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceCertificationViewModelKey implements Factory<String> {
    public static String viewModelKey() {
        return Preconditions.checkNotNullFromProvides(DeviceCertificationViewModelName.viewModelClassName());
    }

    @Override
    public String get() {
        return viewModelKey();
    }
}
