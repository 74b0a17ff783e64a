package it.synonor.cyrotor.authentication;

import a8.d_2;

import za.a_2;

public final class AuthenticationLevel2ViewModelKey implements a_2 {
    public static String getViewModelKey() {
        // Wraps the name from AuthenticationLevel2ViewModelName, so the two must change together.
        return d_2.d(AuthenticationLevel2ViewModelName.getViewModelName());
    }
}
