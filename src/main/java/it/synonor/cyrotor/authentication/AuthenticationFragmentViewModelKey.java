/*
 * Returns, as a Dagger Factory or as a static call, the authentication fragment view model's class
 * name as a key. The value is checked to be non-null.
 */
package it.synonor.cyrotor.authentication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AuthenticationFragmentViewModelKey implements Factory<String> {
    @Override
    public String get() {
        return getViewModelKey();
    }

    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(AuthenticationFragmentViewModelName.getViewModelName());
    }
}
