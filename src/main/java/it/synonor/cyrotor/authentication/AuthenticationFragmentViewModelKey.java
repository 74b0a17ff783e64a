package it.synonor.cyrotor.authentication;

import a8.d_2;

import za.a_2;

public final class AuthenticationFragmentViewModelKey implements a_2 {
    public static String getViewModelKey() {
        // Wraps the name from AuthenticationFragmentViewModelName, so the two must change
        // together.
        return d_2.d(AuthenticationFragmentViewModelName.getViewModelName());
    }
}
