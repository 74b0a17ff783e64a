/*
 * Returns the device certification view model's fully qualified class name as a constant string.
 */
package it.synonor.cyrotor.authentication.certification;

public final class DeviceCertificationViewModelName {
    public static String viewModelClassName() {
        return "it.synonor.cyrotor.authentication.certification.DeviceCertificationViewModel";
    }
}
