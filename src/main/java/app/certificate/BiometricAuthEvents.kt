/*
 * Shows the androidx biometric prompt from a fragment and turns its callbacks into values posted
 * on LiveEvent objects that the caller supplies. authenticate first checks for a secure keyguard,
 * then builds a callback that runs on a new single-thread executor, and then starts the prompt
 * with or without a CryptoObject. Results go out through postValue, so observers receive them on
 * the main thread.
 */
package app.certificate

import android.app.KeyguardManager
import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import logging.Logger
import java.util.concurrent.Executors

object BiometricAuthEvents {

    /**
     * Carries the code and message from onAuthenticationError, so one event can report both.
     */
    data class BiometricError(val code: Int, val message: CharSequence)

    /**
     * Returns false for a null context or when the keyguard service is not a KeyguardManager, so
     * authenticate does nothing in those cases.
     */
    private fun isDeviceSecure(context: Context?): Boolean {
        val keyguardManager = context?.getSystemService(Context.KEYGUARD_SERVICE)
        return keyguardManager is KeyguardManager && keyguardManager.isKeyguardSecure
    }

    /**
     * Invoca il prompt biometrico, solo se il dispositivo ha un blocco schermo sicuro.
     * Invoca l'evento authenticationSucceededEvent in caso di autenticazione riuscita e l'evento authenticationErrorEvent nel caso di errore, fornendo codice e messaggio di errore
     */
    fun authenticate(
        fragment: Fragment,
        title: CharSequence,
        subtitle: CharSequence,
        description: CharSequence,
        negativeButton: CharSequence,
        authenticationSucceededEvent: LiveEvent<BiometricPrompt.AuthenticationResult>,
        authenticationErrorEvent: LiveEvent<BiometricError>,
        liveFailedEvent: LiveEvent<Unit>? = null,
        cryptoObject: BiometricPrompt.CryptoObject? = null) {

        // On an insecure or detached device no prompt is shown and no event is posted, so a caller
        // waiting on an event gets nothing.
        if (isDeviceSecure(fragment.context)) {

            // A new executor is made on each call and is shut down only after a terminal callback,
            // error or success.
            val executor = Executors.newSingleThreadExecutor()

            val biometricPrompt = BiometricPrompt(fragment, executor, object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        Logger.debug("onAuthenticationError: code = $errorCode msg=$errString")
                        authenticationErrorEvent.postValue(BiometricError(errorCode, errString))
                        executor.shutdown()
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        Logger.debug("onAuthenticationSucceeded")
                        authenticationSucceededEvent.postValue(result)
                        executor.shutdown()
                    }

                    override fun onAuthenticationFailed() {
                        Logger.debug("onAuthenticationFailed")
                        // A rejected attempt is not terminal: the prompt stays open, so the
                        // executor is kept and the optional event only signals the failed try.
                        liveFailedEvent?.postValue(null)
                    }
                })

            val promptInfo = if(cryptoObject == null) {
                 BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setDescription(description)
                    .setNegativeButtonText(negativeButton)
                    .setSubtitle(subtitle)
                    .build()
            } else {
                BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setDescription(description)
                    .setNegativeButtonText(negativeButton)
                    .setSubtitle(subtitle)
                    .build()
            }

            // Passing the CryptoObject ties success to a key operation, and the result then
            // carries that object to the success event.
            if(cryptoObject == null) {
                biometricPrompt.authenticate(promptInfo)
            } else {
                biometricPrompt.authenticate(promptInfo, cryptoObject)
            }

        }
    }
}
