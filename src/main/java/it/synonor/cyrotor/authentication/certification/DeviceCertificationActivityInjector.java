/*
 * Target type for the cast in inject(); receives the DeviceCertificationActivity to inject.
 */
package it.synonor.cyrotor.authentication.certification;

public interface DeviceCertificationActivityInjector {
	void injectActivity(DeviceCertificationActivity activity);
}
