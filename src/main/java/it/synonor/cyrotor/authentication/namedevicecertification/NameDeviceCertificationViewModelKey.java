package it.synonor.cyrotor.authentication.namedevicecertification;

import a8.d_2;

public final class NameDeviceCertificationViewModelKey implements za.a_2 {
    /**
     * Derives the key from the class name, so both must stay in step.
     */
    public static String viewModelKey() {
        return d_2.d(NameDeviceCertificationViewModelName.viewModelClassName());
    }
}
