package it.synonor.cyrotor.authentication;

import a8.d_2;

import za.a_2;

public final class AuthenticationOutcomeViewModelKey implements a_2 {
    public static String getViewModelKey() {
        // Wraps the name from AuthenticationOutcomeViewModelName, so the two must change together.
        return d_2.d(AuthenticationOutcomeViewModelName.getViewModelName());
    }
}
