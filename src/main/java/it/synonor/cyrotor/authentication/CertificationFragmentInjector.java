package it.synonor.cyrotor.authentication;

/**
 * Implemented by the generated component; HiltCertificationFragment casts its component to this
 * type.
 */
public interface CertificationFragmentInjector {
    /**
     * Fills the dependencies of the fragment passed in; HiltCertificationFragment calls it once.
     */
    void inject(CertificationFragment certificationFragment);
}
