package androidx.biometric;

/** The answer of the fingerprint sensor, which Robolectric lacks: a successful authentication. */
public final class BiometricResults {
    public static BiometricPrompt.AuthenticationResult success() {
        return new BiometricPrompt.AuthenticationResult(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
    }
}
