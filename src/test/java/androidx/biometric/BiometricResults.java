package androidx.biometric;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** The fingerprint sensor, which Robolectric lacks: the system's answers to the prompt that the app shows. */
public final class BiometricResults {
    /** The holder's finger matches: the system calls back the prompt that [activity] or one of its fragments shows. */
    public static void finger(FragmentActivity activity) {
        BiometricFragment prompt = find(activity.getSupportFragmentManager());
        // Fails loudly when no prompt is shown, instead of passing without an answer.
        if (prompt == null) throw new IllegalStateException("no biometric prompt is shown");
        BiometricViewModel model = prompt.getViewModel();
        // Calls the callback the system would call, with the prompt's own crypto object, so a key
        // bound to the prompt is used just as after a real match.
        model.getAuthenticationCallbackProvider().getBiometricCallback().onAuthenticationSucceeded(
                new android.hardware.biometrics.BiometricPrompt.AuthenticationResult(
                        CryptoObjectUtils.wrapForBiometricPrompt(model.getCryptoObject()), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }

    private static BiometricFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // Depth-first, so a prompt hosted in a fragment's child manager is found too; the
            // first match wins.
            BiometricFragment found = fragment instanceof BiometricFragment ? (BiometricFragment) fragment : find(fragment.getChildFragmentManager());
            if (found != null) return found;
        }
        return null;
    }
}
