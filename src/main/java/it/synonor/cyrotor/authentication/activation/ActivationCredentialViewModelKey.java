package it.synonor.cyrotor.authentication.activation;

public final class ActivationCredentialViewModelKey implements za.a_2 {
    public static String getViewModelKey() {
        // Wraps the name from ActivationCredentialViewModelName, so the two must change together.
        return a8.d_2.d(ActivationCredentialViewModelName.getViewModelName());
    }
}
