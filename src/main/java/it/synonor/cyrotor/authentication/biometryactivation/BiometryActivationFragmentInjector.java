/*
 * Contract that inject() casts the fragment's component to before injecting the fragment.
 */
package it.synonor.cyrotor.authentication.biometryactivation;

public interface BiometryActivationFragmentInjector {
	void injectFragment(BiometryActivationFragment fragment);
}
