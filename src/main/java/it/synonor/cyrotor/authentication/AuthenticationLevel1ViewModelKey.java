package it.synonor.cyrotor.authentication;

import a8.d_2;

import za.a_2;

public final class AuthenticationLevel1ViewModelKey implements a_2 {
    public static String getViewModelKey() {
        // Wraps the fully qualified view-model name from AuthenticationLevel1ViewModelName, so
        // renaming that class string changes this key too.
        return d_2.d(AuthenticationLevel1ViewModelName.getViewModelName());
    }
}
