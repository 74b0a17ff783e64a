/*
 * Returns, as a Dagger Factory or as a static call, the level 1 view model's class name as a key.
 * The value is checked to be non-null.
 */
package it.synonor.cyrotor.authentication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AuthenticationLevel1ViewModelKey implements Factory<String> {
    @Override
    public String get() {
        return getViewModelKey();
    }

    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(AuthenticationLevel1ViewModelName.getViewModelName());
    }
}
