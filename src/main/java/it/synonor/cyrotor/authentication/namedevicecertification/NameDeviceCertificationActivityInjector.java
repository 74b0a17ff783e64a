/*
 * Interface the activity's component is cast to so it can inject NameDeviceCertificationActivity.
 */
package it.synonor.cyrotor.authentication.namedevicecertification;

public interface NameDeviceCertificationActivityInjector {
    void injectActivity(NameDeviceCertificationActivity activity);
}
