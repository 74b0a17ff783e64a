/*
 * Contract that inject() casts the activity's component to before injecting the activity.
 */
package it.synonor.cyrotor.authentication.biometryactivation;

public interface BiometryActivationActivityInjector {
	void injectActivity(BiometryActivationActivity activity);
}
