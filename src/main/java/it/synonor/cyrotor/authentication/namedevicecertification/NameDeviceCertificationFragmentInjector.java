/*
 * Interface that inject() casts the fragment's component to before handing it the fragment.
 */
package it.synonor.cyrotor.authentication.namedevicecertification;

public interface NameDeviceCertificationFragmentInjector {
    void injectFragment(NameDeviceCertificationFragment fragment);
}
