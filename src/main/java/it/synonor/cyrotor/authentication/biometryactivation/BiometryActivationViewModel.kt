package it.synonor.cyrotor.authentication.biometryactivation

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.AndroidViewModel
import app.certificate.BiometricAuthEvents
import app.certificate.LiveEvent

/**
 * Keeps the biometric prompt's success and error channels in a ViewModel. They outlive fragment
 * view recreation, so a result that arrives during a rotation still reaches the observer.
 */
class BiometryActivationViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The fragment observes this channel; each success moves the user to the home screen.
     */
    val authenticationResult = LiveEvent<BiometricPrompt.AuthenticationResult>()
    /**
     * Receives the biometric prompt's errors; nothing observes it.
     */
    val authenticationError = LiveEvent<BiometricAuthEvents.BiometricError>()
}
