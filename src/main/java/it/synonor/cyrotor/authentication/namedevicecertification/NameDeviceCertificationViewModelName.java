/*
 * Returns the name device certification view model's fully qualified class name, hard-coded as a
 * literal.
 */
package it.synonor.cyrotor.authentication.namedevicecertification;

public final class NameDeviceCertificationViewModelName {
    public static String viewModelClassName() {
        return "it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationViewModel";
    }
}
