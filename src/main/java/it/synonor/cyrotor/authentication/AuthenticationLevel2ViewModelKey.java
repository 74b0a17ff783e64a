/*
 * Returns the level 2 view model class name as a non-null key, through a static method only.
 */
package it.synonor.cyrotor.authentication;

import dagger.internal.Preconditions;

public final class AuthenticationLevel2ViewModelKey {
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(AuthenticationLevel2ViewModelName.getViewModelName());
    }
}
