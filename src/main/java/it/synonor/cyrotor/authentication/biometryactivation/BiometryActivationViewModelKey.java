package it.synonor.cyrotor.authentication.biometryactivation;

import a8.d_2;

public final class BiometryActivationViewModelKey implements za.a_2 {
    /**
     * Derives the key from the class name, so both must stay in step.
     */
    public static String viewModelKey() {
        return d_2.d(BiometryActivationViewModelName.viewModelClassName());
    }
}
