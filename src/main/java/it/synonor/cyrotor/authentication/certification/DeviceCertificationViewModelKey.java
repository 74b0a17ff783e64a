package it.synonor.cyrotor.authentication.certification;

import a8.d_2;

import za.a_2;

public final class DeviceCertificationViewModelKey implements a_2 {
    /**
     * Derives the key from the class name, so both must stay in step.
     */
    public static String viewModelKey() {
        return d_2.d(DeviceCertificationViewModelName.viewModelClassName());
    }
}
