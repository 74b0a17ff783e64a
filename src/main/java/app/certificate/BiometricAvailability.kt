/*
 * Reports whether the device can authenticate with a weak-class biometric, returning true only for
 * BIOMETRIC_SUCCESS.
 */
package app.certificate

import android.app.Application
import androidx.biometric.BiometricManager

fun isBiometricAvailable(application: Application): Boolean {
    return BiometricManager.from(application).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
            BiometricManager.BIOMETRIC_SUCCESS
}
